package uz.thunder.viamarokandqoshiqlari

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: Robolectric, as the host, starts the activity that the manifest's MAIN/LAUNCHER
 * intent names, lets the main looper run and prints what the first screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = activity.findViewById<RecyclerView>(R.id.rvMain)!!
        val adapter = rows.adapter as MusicAdapter
        for (position in 0 until adapter.itemCount) {
            val holder = adapter.createViewHolder(rows, 0)
            adapter.bindViewHolder(holder, position)
            println(listOf(R.id.tvmusicname, R.id.tvmusicianname, R.id.tvmusictime)
                .joinToString(" | ") { holder.itemView.findViewById<TextView>(it).text })
        }
        println("Coins: " + activity.findViewById<TextView>(R.id.tvCoinMain)!!.text)
    }
}

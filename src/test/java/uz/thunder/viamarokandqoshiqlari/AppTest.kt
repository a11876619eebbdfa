package uz.thunder.viamarokandqoshiqlari

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** What the tests share: a fresh player, event bus and Firestore users, and the host's part of a service start. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val users get() = FirebaseFirestore.getInstance().collection("users").documents

    val prefs get() = app.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE)

    @Before
    fun reset() {
        MusicPlayerService.index = 0
        MusicPlayerService.mediaPlayer = null
        users.clear()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180000, 0) }
    }

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Starts the app and presses the bottom bar's play button. */
    fun startPlaying(): MainActivity {
        val activity = startMain()
        activity.findViewById<View>(R.id.ic_pause_1).performClick()
        deliver("play")
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the service command that the app started last, as Android would, after checking its action. */
    fun deliver(action: String) {
        val intent = shadowOf(app).nextStartedService
        assertEquals(action, intent.getStringExtra("action"))
        Robolectric.buildService(MusicPlayerService::class.java, intent).create().startCommand(0, 1)
        idle()
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    fun image(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    fun playing() = MusicPlayerService.mediaPlayer?.isPlaying == true
}

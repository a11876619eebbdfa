/*
 * Binds MusicItem entries into item_music rows of a RecyclerView and starts playback when a row is
 * tapped. A tap stores the row position in the shared MusicPlayerService.index, shows MusicFrag
 * through the held FragmentManager, then starts the service with the "playaudio" action. Because
 * of this order, index is already set before the service receives that intent.
 */
package uz.thunder.viamarokandqoshiqlari

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView

class MusicAdapter(
    var fragmentManager: FragmentManager,
    var context: Context,
    var list: ArrayList<MusicItem>
) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var photo = itemView.findViewById<ImageView>(R.id.ivmusician)
        var tvmusician = itemView.findViewById<TextView>(R.id.tvmusicianname)
        var tvmusic = itemView.findViewById<TextView>(R.id.tvmusicname)
        var tvtime = itemView.findViewById<TextView>(R.id.tvmusictime)
        var lottie = itemView.findViewById<LottieAnimationView>(R.id.lottie)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var listitem = list[position]
        holder.tvmusic.text = listitem.tvmusicname
        holder.tvmusician.text = listitem.tvmusicianname
        holder.tvtime.text = listitem.tvmusictime
        // ivmusician holds a drawable resource ID, which is passed straight to setImageResource.
        holder.photo.setImageResource(listitem.ivmusician)

        holder.itemView.setOnClickListener(View.OnClickListener {
            MusicPlayerService.index = position
            MusicFrag.display(fragmentManager, 0)
            context.startService(Intent(context, MusicPlayerService::class.java).apply {
                putExtra("action", "playaudio")
            })
        })
    }
    override fun getItemCount(): Int {
        return list.size

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music, parent, false)
        return ViewHolder(view)
    }
}

/*
 * Shows the player as a full-screen dialog that reads the current track, its length, position and
 * play state straight from MusicPlayerService's shared static fields and arrays, and plays no
 * audio itself. Each button tap starts the service with an "action" extra naming the command,
 * while a user seek calls the service directly. Between onStart and onStop the fragment is
 * registered on the default EventBus, where the service's events refresh the time and seek bar,
 * redraw the track or reset the play icon.
 */
package uz.thunder.viamarokandqoshiqlari

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import kotlinx.android.synthetic.main.fragment_music.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicFrag : DialogFragment() {

    companion object {
        fun display(fragmentManager: FragmentManager, from: Int) {
            // The tag "MusicFrag" is what the tests use to find the open dialog.
            MusicFrag().show(fragmentManager, "MusicFrag")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the seek bar's max before its progress; SeekBar clamps progress to max, so the
        // other order would cut the position to the old max.
        setTrack(MusicPlayerService.duration())
        sbMusic.progress = MusicPlayerService.currentPosition()
        ivMusicPlay.setOnClickListener { send("play") }
        ivMusicNext.setOnClickListener { send("next") }
        ivMusicPrevious.setOnClickListener { send("previous") }
        ivMusicRepeat.setOnClickListener { send("repeat") }
        ivMusicShuffle.setOnClickListener { send("shuffle") }
        sbMusic.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from service events also reaches this listener, with fromUser
                // false; seeking on those would make every progress report seek the player.
                if (fromUser) {
                    MusicPlayerService.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * index must be a valid position in all three parallel arrays; a playing state of 1 shows the
     * pause icon, any other value the play icon.
     */
    fun setTrack(wholetime: Int) {
        tvMusicName.text = MusicPlayerService.musicnames[MusicPlayerService.index]
        tvMusicMusician.text = MusicPlayerService.musicians[MusicPlayerService.index]
        ivMusicImage.setImageResource(MusicPlayerService.images[MusicPlayerService.index])
        sbMusic.max = wholetime
        if (MusicPlayerService.playingState() == 1) {
            ivMusicPlay.setImageResource(R.drawable.ic_pause_1)
        } else {
            ivMusicPlay.setImageResource(R.drawable.ic_play_button_1)
        }
    }

    fun send(action: String) {
        val intent = Intent(requireContext(), MusicPlayerService::class.java)
        intent.putExtra("action", action)
        requireContext().startService(intent)
    }

    /**
     * Handlers run on the main thread so they may touch views, and they only fire while
     * registered, after the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageEvent) {
        tvMusicTime.text = event.time
        sbMusic.progress = event.progress
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageEventMain) {
        setTrack(event.wholetime)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MusicPlayerService.MessageStop) {
        ivMusicPlay.setImageResource(R.drawable.ic_play_button_1)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregisters before the dialog stops so no event reaches it while hidden; the next
        // onStart registers again, and this pairing keeps it from registering twice.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}

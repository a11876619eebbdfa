/*
 * Runs MainActivity in Robolectric and follows each user path through the shared
 * MusicPlayerService state: a tap sends a service start, deliver runs that command, and the test
 * then reads the bottom bar, the player dialog or the notification. Track lengths come from the
 * 180000 ms media info that AppTest sets, and index starts at 0, the track "Sevgi". Coin and ad
 * checks rely on UnityAds being ready after initialize or load and used up by show.
 */
package uz.thunder.viamarokandqoshiqlari

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.unity3d.ads.UnityAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class MainActivityTest : AppTest() {

    private fun root(activity: MainActivity): View = activity.window.decorView

    @Test
    fun startShowsTheSongsCoinsAndCurrentTrack() {
        val activity = startMain()
        val rows = activity.findViewById<RecyclerView>(R.id.rvMain)
        // There are 22 tracks, so index 21 is the last and next from it wraps to 0.
        assertEquals(22, rows.adapter!!.itemCount)
        // The list is not scrolled, so child 3 is the row for position 3.
        val row = rows.getChildAt(3)
        assertEquals("Tanimadingmi", text(row, R.id.tvmusicname))
        assertEquals("VIA Marokand & Bojalar", text(row, R.id.tvmusicianname))
        assertEquals("03:12", text(row, R.id.tvmusictime))
        assertEquals(R.drawable.viamarokand, image(row, R.id.ivmusician))
        assertEquals("Sevgi", text(root(activity), R.id.tvBottomMainMusic))
        assertEquals("100", text(root(activity), R.id.tvCoinMain))
        assertEquals(100, prefs.getInt("coin", 0))
        assertTrue(UnityAds.isReady(activity.placementInterstitialId))
        assertEquals("ca-app-pub-0000000000000000/0000000000", activity.mAdView.adUnitId)
    }

    @Test
    fun tappingARowOpensThePlayerAndPlaysThatTrack() {
        val activity = startMain()
        activity.findViewById<RecyclerView>(R.id.rvMain).getChildAt(3).performClick()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("MusicFrag"))
        // A row tap both opens the dialog and queues a "playaudio" command for that position.
        deliver("playaudio")
        assertEquals(3, MusicPlayerService.index)
        assertTrue(playing())
        assertEquals("Tanimadingmi", text(root(activity), R.id.tvBottomMainMusic))
        assertEquals("VIA Marokand & Bojalar", text(root(activity), R.id.tvBottomMainMusician))
        assertEquals(R.drawable.ic_pause_1, image(root(activity), R.id.ic_pause_1))
        assertNotNull(activity.findViewById<View>(R.id.ivBottomMusician).animation)
    }

    @Test
    fun bottomPlayStartsTheCurrentTrackThenTogglesPause() {
        val activity = startMain()
        val play = activity.findViewById<View>(R.id.ic_pause_1)
        // Three presses in turn start, pause and resume the same player.
        play.performClick()
        deliver("play")
        assertTrue(playing())
        assertEquals(R.drawable.ic_pause_1, image(root(activity), R.id.ic_pause_1))
        play.performClick()
        deliver("play")
        assertFalse(playing())
        assertEquals(R.drawable.ic_play_button_1, image(root(activity), R.id.ic_pause_1))
        play.performClick()
        deliver("play")
        assertTrue(playing())
    }

    @Test
    fun bottomNextPlaysTheFollowingTrackAfterTheLastTheFirst() {
        val activity = startMain()
        // Set after start so only the next command sees the last index.
        MusicPlayerService.index = 21
        activity.findViewById<View>(R.id.ic_skip_main).performClick()
        deliver("next")
        assertEquals(0, MusicPlayerService.index)
        assertTrue(playing())
        assertEquals("Sevgi", text(root(activity), R.id.tvBottomMainMusic))
    }

    @Test
    fun playerScreenFollowsTheServiceAndSendsItsCommands() {
        val activity = startMain()
        MusicPlayerService.index = 5
        // The bottom bar opens the dialog on index 5, "Bom bom"; next then gives 6 and previous
        // returns to 5.
        activity.findViewById<View>(R.id.rlMain).performClick()
        idle()
        val screen = (activity.supportFragmentManager.findFragmentByTag("MusicFrag") as MusicFrag).requireView()
        fun press(id: Int, action: String) {
            screen.findViewById<View>(id).performClick()
            deliver(action)
        }
        press(R.id.ivMusicPlay, "play")
        assertEquals("Bom bom", text(screen, R.id.tvMusicName))
        assertEquals(R.drawable.ic_pause_1, image(screen, R.id.ivMusicPlay))
        val seekBar = screen.findViewById<SeekBar>(R.id.sbMusic)
        assertEquals(180000, seekBar.max)
        // Calls the seek listener as a user drag would, so MusicFrag seeks the player to 65000 ms;
        // idling 100 ms lets the service post its time event, and 65000 ms is 65 s, shown as
        // 01:05, while progress may have run on by up to 100 ms.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 65000, true)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("01:05", text(screen, R.id.tvMusicTime))
        assertTrue(seekBar.progress in 65000..65100)
        press(R.id.ivMusicRepeat, "repeat")
        // Repeat puts the position back to 0.
        assertEquals(0, MusicPlayerService.currentPosition())
        press(R.id.ivMusicNext, "next")
        assertEquals("Sevgi shahrida", text(screen, R.id.tvMusicName))
        press(R.id.ivMusicPrevious, "previous")
        assertEquals(5, MusicPlayerService.index)
        press(R.id.ivMusicPlay, "play")
        assertFalse(playing())
        assertEquals(R.drawable.ic_play_button_1, image(screen, R.id.ivMusicPlay))
        val before = MusicPlayerService.mediaPlayer
        press(R.id.ivMusicShuffle, "shuffle")
        // Shuffle swaps in a new MediaPlayer and starts it.
        assertNotSame(before, MusicPlayerService.mediaPlayer)
        assertTrue(playing())
    }

    @Test
    fun trackEndPlaysTheNextTrackWrappingRound() {
        MusicPlayerService.index = 21
        val activity = startPlaying()
        // Fires the player's completion listener as the end of a track would; from 21 the service
        // wraps to 0 and keeps playing.
        shadowOf(MusicPlayerService.mediaPlayer).invokeCompletionListener()
        idle()
        assertEquals(0, MusicPlayerService.index)
        assertTrue(playing())
        assertEquals("Sevgi", text(root(activity), R.id.tvBottomMainMusic))
    }

    @Test
    fun notificationShowsTheTrackAndItsCloseButtonStopsPlayback() {
        val activity = startPlaying()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification 9 carries a big content view; applying it inflates real views to read and
        // click.
        val view = shadowOf(manager).getNotification(9).bigContentView.apply(app, null)
        assertEquals("Sevgi", text(view, R.id.tvNotificationMusic))
        assertEquals("VIA Marokand", text(view, R.id.tvNotificationMusician))
        assertEquals(R.drawable.viamarokand, image(view, R.id.ivNotification))
        assertEquals(R.drawable.ic_pause_2, image(view, R.id.ivNotificationPlay))
        view.findViewById<View>(R.id.ivNotificationClose).performClick()
        idle()
        // The close click sends a broadcast, idling runs its receiver, which starts the "close"
        // command that deliver then runs.
        deliver("close")
        assertNull(MusicPlayerService.mediaPlayer)
        assertEquals(0, shadowOf(manager).size())
        assertEquals(R.drawable.ic_play_button_1, image(root(activity), R.id.ic_pause_1))
    }

    @Test
    fun everySixthRefreshShowsAUnityAdForAHundredCoins() {
        val activity = startMain()
        // The test's name counts the refresh made during start, so the fifth call here is the
        // sixth refresh; it shows the ad, whose finish adds 100 coins, resets adCounter and
        // reloads the ad.
        repeat(4) { activity.setBottom() }
        assertEquals("100", text(root(activity), R.id.tvCoinMain))
        activity.setBottom()
        assertEquals("200", text(root(activity), R.id.tvCoinMain))
        assertEquals(200, prefs.getInt("coin", 0))
        assertEquals(0, activity.adCounter)
        assertTrue(UnityAds.isReady(activity.placementInterstitialId))
    }

    @Test
    fun laterStartShowsSavedCoinsAndSyncsThemToTheSavedPhone() {
        // The stored document holds 10000 coins but the local 300 wins: the start writes the saved
        // coins to the saved phone's document.
        users["998901234567"] = hashMapOf<String, Any>("coinViaMarokand" to 10000)
        prefs.edit().putInt("firstTime", 1).putInt("coin", 300).putString("phone", "998901234567").commit()
        val activity = startMain()
        assertEquals("300", text(root(activity), R.id.tvCoinMain))
        assertEquals(300, users["998901234567"]!!["coinViaMarokand"])
    }

    @Test
    fun siteAndTelegramIconsOpenTheirAddresses() {
        val activity = startMain()
        activity.findViewById<View>(R.id.ivIcon).performClick()
        val site = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://site.example/home", site.dataString)
        activity.findViewById<View>(R.id.ivIconTelegram).performClick()
        assertEquals("https://chat.example/channel", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backShowsAReadyAdThenLeaves() {
        val activity = startMain()
        // Back shows the ready ad, which UnityAds.show marks as used, then finishes.
        activity.onBackPressed()
        assertFalse(UnityAds.isReady(activity.placementInterstitialId))
        assertTrue(activity.isFinishing)
    }
}

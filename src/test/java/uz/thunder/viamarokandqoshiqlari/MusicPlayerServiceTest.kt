/*
 * Checks the service's track stepping and the notification receiver without the UI, calling
 * methods directly instead of going through start commands.
 */
package uz.thunder.viamarokandqoshiqlari

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MusicPlayerServiceTest : AppTest() {

    @Test
    fun nextPreviousAndTrackEndWrapRoundBothEnds() {
        // Created without a start intent, so only the methods called below change index.
        val service = Robolectric.buildService(MusicPlayerService::class.java).create().get()
        MusicPlayerService.index = 21
        service.processNextRequest()
        assertEquals(0, MusicPlayerService.index)
        service.processPrevRequest()
        assertEquals(21, MusicPlayerService.index)
        // Track end advances like next, so 21 wraps to 0.
        service.onCompletion(MusicPlayerService.mediaPlayer)
        assertEquals(0, MusicPlayerService.index)
    }

    @Test
    fun receiverTurnsEachNotificationActionIntoItsCommand() {
        val commands = mapOf(
            MusicPlayerService.ACTION_PREVIOUS to "previous",
            MusicPlayerService.ACTION_NEXT to "next",
            MusicPlayerService.ACTION_PLAY to "play",
            MusicPlayerService.ACTION_CLOSE to "close"
        )
        for ((action, command) in commands) {
            // Each broadcast reaches the receiver once the looper idles, and the receiver starts
            // the service with the matching command.
            app.sendBroadcast(Intent(action))
            idle()
            assertEquals(command, shadowOf(app).nextStartedService.getStringExtra("action"))
        }
        // ACTION_PAUSE has no command, so the receiver starts no service.
        NotificationBroadcast().onReceive(app, Intent(MusicPlayerService.ACTION_PAUSE))
        assertNull(shadowOf(app).nextStartedService)
    }
}

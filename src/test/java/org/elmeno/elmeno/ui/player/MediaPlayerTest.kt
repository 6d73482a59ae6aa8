/*
 * Plays media through MediaPlayerActivity against PortalServer. It first plays an audio XML url,
 * whose named stream the player must load. It then plays a relative path to a file inside a
 * document tree that FolderDocumentsProvider serves, which must reach the player as a content uri
 * of that provider. Next it checks that the playing position survives a recreate, and that the
 * back key asks for confirmation before the activity finishes. The imported waitFor is
 * waitForAsTimePasses, so each wait also moves the main looper's clock forward.
 */
package org.elmeno.elmeno.ui.player

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.waitForAsTimePasses as waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.FolderDocumentsProvider
import stubs.PortalServer
import util.file.DocumentTreeAccess
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaPlayerTest {
    /**
     * The stream the radio XML is expected to name; its bytes also become the local file below.
     */
    private val wav = "http://www.broadcast.example/audio/7001.wav"

    @Before
    fun startPortal() = PortalServer.start()

    /**
     * Returns the controller rather than the activity, so the test can recreate it; the title
     * passed is "program".
     */
    private fun play(type: MediaPlayerActivity.MediaType, url: String) =
        Robolectric.buildActivity(MediaPlayerActivity::class.java,
            MediaPlayerActivity.createIntent(MyApp.appContext, type, url, "program")).setup()

    /**
     * Null until the activity attaches a player, so the waits compare through ?.
     */
    private val MediaPlayerActivity.player: Player? get() = findViewById<PlayerView>(R.id.playerView).player
    private val Player.uri get() = currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun playsTheRadioStreamAndADownloadedFileKeepsItsPlaceAndAsksBeforeLeaving() {
        // The radio XML names the stream; the player plays what it names.
        val radio = play(MediaPlayerActivity.MediaType.MEDIA_AUDIO_XML, "http://app.broadcast.example/radio/7001.xml")
        waitFor("radio stream") { radio.get().player?.uri == wav }
        assertEquals("program", radio.get().title)

        val folder = File(MyApp.appContext.filesDir, "tree")
        // Roots document access at the provider's tree, so relative paths resolve inside the
        // folder.
        DocumentTreeAccess.setTreeRoot(FolderDocumentsProvider.install(folder).toString())
        File(folder, "Sampleapp/Download/7001.wav").apply { parentFile!!.mkdirs() }.writeBytes(URL(wav).readBytes())
        val local = play(MediaPlayerActivity.MediaType.MEDIA_DIRECT, "Sampleapp/Download/7001.wav")
        waitFor("local file") { local.get().player?.uri?.startsWith("content://" + FolderDocumentsProvider.AUTHORITY) == true }

        // Pausing first keeps the position at 500 ms while the activity is recreated.
        local.get().player!!.run { playWhenReady = false; seekTo(500) }
        local.recreate()
        waitFor("restored position") { local.get().player?.currentPosition == 500L }

        // Back only opens a dialog; the positive button confirms leaving.
        local.get().onBackPressed()
        assertFalse(local.get().isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("leaving") { local.get().isFinishing }
        assertTrue(local.get().isFinishing)
    }
}

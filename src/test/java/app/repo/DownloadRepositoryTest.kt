/*
 * Checks DownloadRepository's resume path against files in a folder exposed through
 * FolderDocumentsProvider as the document tree root. A half-written file is completed from the
 * PortalServer stub. A 206 reply whose Content-Range has no total still finishes. FileManager
 * without append truncates. Each repository gets a database from DownloadDb.create(true).
 */
package app.repo

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.db.DownloadDb
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.FolderDocumentsProvider
import stubs.PortalServer
import util.file.DocumentTreeAccess
import util.file.FileManager
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadRepositoryTest {
    private val url = "http://package.portal.example/files/digest.zip"
    /**
     * Tree root under the app's files directory; relative paths such as Sampleapp/Download/...
     * resolve inside it.
     */
    private val folder = File(MyApp.appContext.filesDir, "tree")

    @Before
    fun setUp() {
        PortalServer.start()
        // Before each test, the provider is installed on the folder and DocumentTreeAccess is
        // pointed at its tree URI, so FileManager writes land in folder.
        DocumentTreeAccess.setTreeRoot(FolderDocumentsProvider.install(folder).toString())
    }

    @Test
    fun aStoppedDownloadResumesWithRangeToTheFilesExactBytes() {
        // The expected bytes are fetched from the same URL the repository downloads from.
        val bytes = URL(url).readBytes()
        // What a download stopped halfway leaves on disk.
        File(folder, "Sampleapp/Download/digest.zip").apply { parentFile!!.mkdirs() }.writeBytes(bytes.copyOf(bytes.size / 2))
        val repo = DownloadRepository(DownloadDb.create(true))

        runBlocking { repo.downloadOrResume(url, "Sampleapp/Download/digest.zip", true, "digest", "2024-03-05") }

        assertArrayEquals(bytes, File(folder, "Sampleapp/Download/digest.zip").readBytes())
        // The single stored record must end in FINISH, compared by ordinal.
        assertEquals(DownloadState.FINISH.ordinal, runBlocking { repo.loadAllDownloadBySync() }.single().downloadState)
    }

    @Test
    fun aResumeWhoseRangeGivesNoTotalLengthFinishes() {
        File(folder, "Sampleapp/Download/a.bin").apply { parentFile!!.mkdirs() }.writeText("0123")
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 4-9/*").setBody("456789"))
        val repo = DownloadRepository(DownloadDb.create(true))

        runBlocking { repo.downloadOrResume(server.url("/a.bin").toString(), "Sampleapp/Download/a.bin", true, "a", "2024-03-05") }
        server.shutdown()

        assertEquals("0123456789", File(folder, "Sampleapp/Download/a.bin").readText())
        assertEquals(DownloadState.FINISH.ordinal, runBlocking { repo.loadAllDownloadBySync() }.single().downloadState)
    }

    @Test
    fun aFileWrittenAgainWithoutAppendHoldsOnlyTheNewBytes() {
        File(folder, "Sampleapp/Download/b.txt").apply { parentFile!!.mkdirs() }.writeText("a longer text")
        // With append = false, writing 5 bytes over the 13-byte text must leave exactly "short",
        // with no tail of the old text.
        FileManager.openOutputStream("Sampleapp/Download/b.txt", append = false)!!.use { it.writeBytes("short") }
        assertEquals("short", File(folder, "Sampleapp/Download/b.txt").readText())
    }
}

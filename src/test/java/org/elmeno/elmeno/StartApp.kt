package org.elmeno.elmeno

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import org.elmeno.elmeno.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.FolderDocumentsProvider
import stubs.PortalServer
import java.io.File
import java.time.Duration

/**
 * The start command (README): launches the app as the device would, from its launcher activity,
 * against the portal stand-in, the hosts file and the storage provider of stubs/; goes through the
 * first-run language choice into MainActivity, opens each of its four pages (searching a word on
 * the search page), and saves a
 * screenshot of every screen it passes in target/start-screens/. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val folder = File("target/start-screens").apply { mkdirs() }

    private fun idle(seconds: Long = 0) {
        val deadline = System.currentTimeMillis() + 3000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        } while (System.currentTimeMillis() < deadline)
    }

    private fun screenshot(activity: android.app.Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(folder, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: saved ${File(folder, "$name.png").absolutePath}")
    }

    @Test
    fun start() {
        PortalServer.start()
        FolderDocumentsProvider.install(File("target/start-storage").apply { mkdirs() })
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splashClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val splash = Robolectric.buildActivity(splashClass, launch).setup().get()
        idle()
        screenshot(splash, "1-language-choice")
        splash.findViewById<Button>(R.id.btnLanguageZhGb).performClick()
        idle()
        screenshot(splash, "2-logo")
        idle(4)
        val next: Intent = shadowOf(splash).nextStartedActivity!!
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        val pager = main.findViewById<ViewPager2>(R.id.viewpager)
        listOf("3-today-news", "4-other-news", "5-search", "6-my-page").forEachIndexed { page, name ->
            pager.currentItem = page
            idle()
            if (page == 2) {
                // The search page: search a word, so that the screenshot shows a results list.
                main.findViewById<EditText>(R.id.edtSearchContent).setText("示例")
                main.findViewById<View>(R.id.acibSearch).performClick()
                idle()
            }
            screenshot(main, name)
        }
    }
}

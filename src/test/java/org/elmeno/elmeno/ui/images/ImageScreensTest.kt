/*
 * Checks the image screens' fallback order. The gallery and the single-image screen each show a
 * picture from a local file when one of its addresses loads, and the error drawable when none
 * loads. Loading is asynchronous, so each check goes through shown(), which polls the address last
 * handed to a SubsamplingScaleImageView. That address is read from the view's private field by
 * reflection. PortalServer serves the image addresses and is started before each test.
 */
package org.elmeno.elmeno.ui.images

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.model.ImageInfo
import app.model.ImageUrl
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.waitForAsTimePasses as waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PortalServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageScreensTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val images = "http://www.newsportal.example/images/"
    /**
     * The error drawable shows up as an address ending in a slash and its resource id, so checks
     * match on that suffix.
     */
    private val errorImage get() = "/" + R.drawable.load_photo_error_en_system

    @Before
    fun startPortal() = PortalServer.start()

    /** What the view was last given to show. */
    private val SubsamplingScaleImageView.source: String
        get() = SubsamplingScaleImageView::class.java.getDeclaredField("uri")
            .apply { isAccessible = true }.get(this)?.toString() ?: ""

    /**
     * Polls until done accepts the view's current address, then returns that address for further
     * checks.
     */
    private fun shown(root: View, imageId: Int, what: String, done: (String) -> Boolean): String {
        val view = root.findViewById<SubsamplingScaleImageView>(imageId)
        waitFor(what) { done(view.source) }
        return view.source
    }

    @Test
    fun galleryPagesWithItsIndicatorFallingBackToTheStandardImageThenTheErrorImage() {
        // Each ImageUrl holds two addresses: in the first, 1001.png loads while missing.png does
        // not; in the second, neither loads.
        val list = arrayListOf(
            ImageInfo(ImageUrl(images + "1001.png", images + "missing.png"), "Title", "first"),
            ImageInfo(ImageUrl(images + "gone.png", images + "missing.png"), "Title", "second")
        )
        val activity = Robolectric.buildActivity(ShowImagesActivity::class.java,
            ShowImagesActivity.createIntent(context, 0, list)).setup().get()
        val indicator = activity.findViewById<TextView>(R.id.tvIndicator)
        waitFor("indicator") { indicator.text.toString() == "1/2" }
        // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, here equal
        // to the position.
        val page = { n: Int -> activity.supportFragmentManager.findFragmentByTag("f$n")?.view }
        waitFor("first page") { page(0) != null }
        // A file scheme means the image was fetched into a local file before being shown.
        assertEquals("file", Uri.parse(shown(page(0)!!, R.id.zivWebImage, "standard image") { it.isNotEmpty() }).scheme)

        activity.findViewById<ViewPager2>(R.id.imagePager).currentItem = 1
        waitFor("second page") { indicator.text.toString() == "2/2" && page(1) != null }
        assertEquals("second", activity.findViewById<TextView>(R.id.tvImageDescription).text.toString())
        // With no working address left, the page falls back to the error drawable.
        shown(page(1)!!, R.id.zivWebImage, "error image") { it.endsWith(errorImage) }
    }

    @Test
    fun singleImageShowsADownloadedImageTheStandardImageOrTheErrorImage() {
        // Builds and sets up the single-image screen for one ImageUrl and returns its decor view,
        // so ids can be looked up from the root.
        val show = { url: ImageUrl ->
            Robolectric.buildActivity(ShowImageActivity::class.java, ShowImageActivity.createIntent(context, url))
                .setup().get().window.decorView
        }
        // The downloads list opens an image by the address it was downloaded from.
        val downloaded = show(ImageUrl("", images + "1002.png"))
        assertEquals("file", Uri.parse(shown(downloaded, R.id.imageView, "downloaded image") { it.isNotEmpty() }).scheme)
        // The loading spinner is hidden once the image is shown.
        assertEquals(View.GONE, downloaded.findViewById<View>(R.id.pbLoadingImage).visibility)

        val fallback = show(ImageUrl(images + "1001.png", images + "missing.png"))
        assertEquals("file", Uri.parse(shown(fallback, R.id.imageView, "standard image") { it.isNotEmpty() }).scheme)

        // Neither address loads, so the error drawable is the last thing shown.
        shown(show(ImageUrl(images + "gone.png", images + "missing.png")), R.id.imageView, "error image") { it.endsWith(errorImage) }
    }
}

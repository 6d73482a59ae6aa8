/*
 * Checks under Robolectric that createHandler binds its Handler to the given Looper for both
 * values of the boolean flag, and that a task posted to it runs.
 */
package app.dispatch

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MainHandlersTest {
    @Test
    fun createHandlerRunsOnTheGivenLooper() {
        val looper = Looper.getMainLooper()
        var ran = false
        val handler = createHandler(looper, true)
        assertSame(looper, handler.looper)
        handler.post { ran = true }
        // idle() runs the tasks queued on the main looper so far, which is what sets ran.
        shadowOf(looper).idle()
        assertTrue(ran)
        assertFalse(createHandler(looper, false).looper !== looper)
    }
}

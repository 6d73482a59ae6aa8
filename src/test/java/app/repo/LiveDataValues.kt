/*
 * Gathers a LiveData's emissions in a test. It observes forever and runs the Robolectric main
 * looper every 10 ms until a non-null value passes last. It returns the emissions up to and
 * including that first match, and fails after 20 seconds.
 */
package app.repo

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.robolectric.Shadows.shadowOf

/** The values this LiveData emits until one passes [last], running the main looper meanwhile. */
fun <T> LiveData<T>.valuesUntil(last: (T) -> Boolean): List<T> {
    val values = mutableListOf<T>()
    val observer = Observer<T> { values += it }
    observeForever(observer)
    try {
        val deadline = System.currentTimeMillis() + 20_000
        // Null emissions are kept in the result but never passed to last.
        while (values.none { it != null && last(it) }) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no such value in $values")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return values.subList(0, values.indexOfFirst { it != null && last(it) } + 1)
    } finally {
        removeObserver(observer)
    }
}

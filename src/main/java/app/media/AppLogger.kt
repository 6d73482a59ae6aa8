/*
 * Sends debug and error lines to Logcat, under the fixed tag unless the caller passes its own.
 */
package app.media

import android.util.Log

/** The app's log, on android.util.Log. */
object AppLogger {
    private const val TAG = "Elmeno"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logError(msg: String) {
        Log.e(TAG, msg)
    }
}

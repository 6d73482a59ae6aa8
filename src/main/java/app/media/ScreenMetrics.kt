/*
 * Reads the display metrics from the context's resources; screenWidth gives their width in pixels.
 */
package app.media

import android.content.Context
import android.util.DisplayMetrics

/** The display's size and density. */
object ScreenMetrics {
    fun getMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    fun screenWidth(context: Context): Int = getMetrics(context).widthPixels
}

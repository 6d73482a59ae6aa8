/*
 * Sets a cached asset typeface on a paint; a null name or failed load leaves the paint unchanged.
 */
package font

import android.content.Context
import android.graphics.Paint

object TypefaceApplier {
    fun applyTypeface(paint: Paint, fontName: String?, context: Context) {
        val tf = fontName ?: return
        FontCache.loadTypeface(tf, context)?.also {
            paint.typeface = it
        }
    }
}

/*
 * Applies an asset font through FontCache for both drawing and measuring, so the rendered and
 * measured text use the same typeface.
 */
package font

import android.content.Context
import android.text.TextPaint
import android.text.style.TypefaceSpan

class FontSpan(private val font: String, private val context: Context) : TypefaceSpan("") {
    override fun updateDrawState(ds: TextPaint) {
        TypefaceApplier.applyTypeface(ds, font, context)
    }

    override fun updateMeasureState(paint: TextPaint) {
        TypefaceApplier.applyTypeface(paint, font, context)
    }
}

/*
 * Caches typefaces loaded from assets, keyed by asset path. Each miss clears the whole cache
 * first, so it holds at most one typeface. A failed load returns null and leaves the cache empty.
 */
package font

import android.content.Context
import android.graphics.Typeface
import java.util.Hashtable

object FontCache {
    private val typefaceCache = Hashtable<String, Typeface>()
    fun loadTypeface(name: String, context: Context): Typeface? {
        return typefaceCache[name] ?: run {
            typefaceCache.clear()
            try {
                Typeface.createFromAsset(context.assets, name)
            } catch (e: Exception) {
                return null
            }.also {
                typefaceCache[name] = it
            }
        }
    }
}

/*
 * Maps each font type to an asset font path and a CSS file name, and tracks a current font that
 * starts as the system font. Both lookups return an empty string when a type has no entry, and the
 * system font's entry stores empty strings itself.
 */
package app.search

object FontConfig {
    /**
     * Each type needs an entry in fontProps, or its lookups fall back to empty strings.
     */
    enum class FontType {
        FONT_SYSTEM,
        FONT_LISHU,
        FONT_KAITI
    }

    data class FontProp(val fontPath: String, val cssFile: String)

    private val fontProps = hashMapOf<FontType, FontProp>(
        FontType.FONT_SYSTEM to FontProp("", ""),
        FontType.FONT_LISHU to FontProp("fonts/lishu.ttf", "font_lishu.css"),
        FontType.FONT_KAITI to FontProp("fonts/kaiti.ttf", "font_kaiti.css")
    )

    private var currentFont: FontType = FontType.FONT_SYSTEM

    fun getCurrentFont(): FontType {
        return currentFont
    }

    fun getCurrentCss(): String {
        return fontProps[currentFont]?.cssFile ?: ""
    }

    fun getFontPath(fontName: FontType): String {
        return fontProps[fontName]?.fontPath ?: ""
    }
}

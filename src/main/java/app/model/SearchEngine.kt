package app.model

/**
 * One site of the portal, per language (gb, b5, en). [name] is the language code used in keys
 * ("$name-$id") and lookups, so [localName] and [code] carry the same value.
 */
data class SearchEngine(
    val name: String,
    val locale: String,
    val url: String,
    val pcUrl: String,
    val categoriesPath: String,
    val flag: Boolean,
    val baseSearchUrl: String,
    val searchUrl: String,
    val advanceSearchUrl: String
) {
    val localName: String get() = name
    val code: String get() = name
    val baseUrl: String get() = url

    fun isUsable(): Boolean = name.isNotEmpty() && url.isNotEmpty()
}

/*
 * Resolves string and string-array resources for a chosen language by looking up a resource of the
 * same type whose entry name carries a language prefix. getString, getStringArray and
 * getFormattedString all go through getLocalizedResourceId and return an empty value when it
 * yields 0.
 */
package app.media

import android.content.Context
import app.search.LanguageConfig

class ResourceStrings {
    companion object ResourceHelper {
        // Resource entries that are never looked up under a language prefix.
        private val keys = listOf("version_name", "app_cache_path_download_name", "app_cache_path_name")

        fun getString(context: Context, languageName: String, resId: Int): String {
            val localizedId = getLocalizedResourceId(context, languageName, resId)
            return if (localizedId != 0) context.getString(localizedId) else ""
        }
        fun getStringArray(context: Context, languageName: String, resId: Int): Array<String> {
            val localizedId = getLocalizedResourceId(context, languageName, resId)
            return if (localizedId != 0) context.resources.getStringArray(localizedId) else kotlin.arrayOf<String>()
        }
        fun getLocalizedResourceId(context: Context, languageName: String, resId: Int): Int {
            // The current language uses the resource as given, with no name lookup.
            if (LanguageConfig.isCurrentLanguage(languageName)) {
                return resId
            }

            val entryName = context.resources.getResourceEntryName(resId)
            val stringType = context.resources.getResourceTypeName(resId)
            // Entries in keys resolve to the original id in every language.
            if (keys.contains(entryName)) {
                return resId
            }

            var resourceName: String? = null
            // For example, entry "title" under "gb" becomes "gb_title" of the same resource type;
            // languages other than en, gb and b5 return 0.
            when (languageName) {
                "en" -> resourceName = "en_$entryName"
                "gb" -> resourceName = "gb_$entryName"
                "b5" -> resourceName = "b5_$entryName"
                else -> return 0
            }

            return getIdentifier(context, stringType, resourceName)
        }

        fun getIdentifier(context: Context, stringType: String, stringName: String): Int {
            // Resources.getIdentifier returns 0 when no resource with that name exists, and the
            // callers turn 0 into an empty result.
            return context.resources.getIdentifier(stringName, stringType, context.packageName)
        }
        fun getFormattedString(context: Context, languageName: String, resId: Int, formatArgs: kotlin.Array<String>): String {
            val localizedId = getLocalizedResourceId(context, languageName, resId)
            // formatArgs are spread as varargs into the localized format string.
            return if (localizedId != 0) context.getString(localizedId, *formatArgs) else ""
        }
    }
}

/*
 * Picks one of three fixed search-site configurations, keyed by the names "gb", "b5" and "en",
 * from either a saved integer preference or the device locale. The locale check turns the default
 * locale into a lowercase "language-country" tag. Chinese tags containing "tw" or "hk" pick b5,
 * other Chinese tags pick gb, and every other tag picks en. A saved preference other than -1 is
 * used as an index into Language, so the order GB, B5, EN must stay fixed. getSiteForLanguage
 * relies on siteList holding the sites in that same order.
 */
package app.search

import android.content.Context
import app.model.SearchEngine
import app.ui.util.getPrefInt
import org.elmeno.elmeno.MyApp
import java.util.Locale

object LanguageConfig {
    enum class Language {
        LANGUAGE_GB, LANGUAGE_B5, LANGUAGE_EN
    }

    /**
     * Both Chinese names map to the same code, which differs from English's; any other name has no
     * entry here.
     */
    private val languageCodeMap = mapOf(
        "gb" to "217",
        "b5" to "217",
        "en" to "23"
    )

    val languageCodes: Map<String, String> get() = languageCodeMap

    private val siteList = listOf(
        SearchEngine(
            "gb",
            "zh-CN",
            "http://www.newsportal.example",
            "http://app.newsportal.example",
            "/mmh/fenlei/category3.xml",
            false,
            "http://search.newsportal.example/cgi-bin/",
            "http://search.newsportal.example/cgi-bin/search.php",
            "http://search.newsportal.example/cgi-bin/searchadv.php"
        ),
        SearchEngine(
            "b5",
            "zh-TW",
            "http://big5.newsportal.example",
            "http://appb5.newsportal.example",
            "/mmh/fenlei/category3.xml",
            false,
            "http://search.newsportal.example/cgi-bin/big5/",
            "http://search.newsportal.example/cgi-bin/big5/search.php",
            "http://search.newsportal.example/cgi-bin/big5/searchadv.php"
        ),
        SearchEngine(
            "en",
            "en-US",
            "https://en.newsportal.example",
            "https://en.newsportal.example",
            "/mobile/categories/categories.xml",
            false,
            "https://search.en.newsportal.example/",
            "https://search.en.newsportal.example/",
            "https://search.en.newsportal.example/"
        )
    )

    // Resolved once from the device locale when the object is initialized
    val defaultSite: SearchEngine = getSiteForLanguage(detectLanguage())

    fun getSiteFromPreference(context: Context): SearchEngine? {
        // A stored value of -1 means no choice was saved, so the locale decides.
        val langChoice = context.getPrefInt("language_choice", -1)
        val lang =
            if (langChoice == -1) detectLanguage() else Language.values()[langChoice]

        return getSiteForLanguage(lang)
    }

    /**
     * Unlike languageCodes, an unknown name gives an empty string rather than null.
     */
    fun getLanguageId(languageName: String): String {
        return when (languageName) {
            "gb" -> "72"
            "b5" -> "72"
            "en" -> "33"
            else -> ""
        }
    }

    private fun getLocaleTag(): String {
        val loc = Locale.getDefault()
        val lang = loc.language
        val country = loc.country
        // An empty country gives a tag such as "zh-", which the detection methods treat as gb.
        return String.format("%s-%s", lang, country)
    }

    fun findSiteByUrl(url: String): SearchEngine? {
        for (we in siteList) {
            // Only each site's url field is compared, ignoring case. The first match wins, and no
            // match returns null.
            if (url.equals(we.url, ignoreCase = true)) {
                return we
            }
        }
        return null
    }

    fun detectLanguage(): Language {
        val langTag = getLocaleTag()
            .lowercase(Locale.US)
        return if (langTag.startsWith("zh")) {
            // chinese
            when {
                // Requiring an index above 0 skips position 0, where the language code sits. For
                // "zh-tw" the match is at 3, so the result is B5. "zh-cn" contains neither, so it
                // falls to GB.
                langTag.indexOf("tw") > 0 || langTag.indexOf("hk") > 0 -> Language.LANGUAGE_B5
                else -> Language.LANGUAGE_GB
            }
        } else { // en
            Language.LANGUAGE_EN
        }
    }

    /**
     * Repeats detectLanguage's rules but returns the site name, so the two methods must be changed
     * together.
     */
    fun detectLanguageName(): String {
        val langTag = getLocaleTag()
            .lowercase(Locale.US)
        return if (langTag.startsWith("zh")) {
            // chinese
            when {
                langTag.indexOf("tw") > 0 || langTag.indexOf("hk") > 0 -> "b5"
                else -> "gb"
            }
        } else { // en
            "en"
        }
    }

    fun isCurrentLanguage(languageName: String): Boolean {
        // Compares against the locale alone and ignores any saved preference.
        return languageName == detectLanguageName()
    }

    fun isChineseSelected(): Boolean {
        // Same choice logic as getSiteFromPreference, but it reads preferences through the
        // application context rather than a passed one.
        val langChoice = MyApp.appContext.getPrefInt("language_choice", -1)
        val lang =
            if (langChoice == -1) detectLanguage() else Language.values()[langChoice]

        return when (lang) {
            Language.LANGUAGE_GB -> true
            Language.LANGUAGE_B5 -> true
            else -> false // English
        }
    }

    fun isChineseName(languageName: String): Boolean {
        return languageName == "gb" || languageName == "b5"
    }

    /**
     * Selects by position in siteList, so reordering that list changes which site each language
     * gets.
     */
    fun getSiteForLanguage(languageChoice: Language): SearchEngine {
        return when (languageChoice) {
            Language.LANGUAGE_GB -> siteList[0]
            Language.LANGUAGE_B5 -> siteList[1]
            Language.LANGUAGE_EN -> siteList[2]
        }
    }

    /**
     * Matching is case-sensitive, and any name other than the three known ones returns null.
     */
    fun getSiteByName(languageName: String): SearchEngine? {
        return when (languageName) {
            "gb" -> getSiteForLanguage(Language.LANGUAGE_GB)
            "b5" -> getSiteForLanguage(Language.LANGUAGE_B5)
            "en" -> getSiteForLanguage(Language.LANGUAGE_EN)
            else -> null
        }
    }
}

/*
 * Checks, under a zh-rTW locale, that LanguageConfig picks the b5 site when no choice is stored.
 * Storing LANGUAGE_EN's ordinal as language_choice must then override the locale and make
 * isChineseSelected false.
 */
package app.search

import android.content.Context
import app.ui.util.putPrefInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LanguageConfigTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "zh-rTW")
    fun siteFollowsTheStoredChoiceElseTheLocale() {
        assertEquals("b5", LanguageConfig.getSiteFromPreference(context)?.name)
        assertTrue(LanguageConfig.isChineseSelected())
        // The preference stores the enum ordinal, so its meaning depends on the order of
        // LanguageConfig.Language.
        context.putPrefInt("language_choice", LanguageConfig.Language.LANGUAGE_EN.ordinal)
        assertEquals("en", LanguageConfig.getSiteFromPreference(context)?.name)
        assertFalse(LanguageConfig.isChineseSelected())
    }
}

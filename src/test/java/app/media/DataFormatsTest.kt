/*
 * Checks two formats: the per-day article index path that DateUtils builds for each language, and
 * the byte form in which Converters stores GZippedData.
 */
package app.media

import org.elmeno.elmeno.db.Converters
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.model.GZippedData
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class DataFormatsTest {
    @Test
    fun todayNewsUrlForADateInEachLanguage() {
        // Calendar months count from zero, so month 11 appears as 12 in the path, and the day is
        // not zero-padded.
        val date = GregorianCalendar(2026, 11, 6).time
        assertEquals("/mmh/articles/2026/12/6/index.xml", DateUtils.buildArticleUrl(date, "gb"))
        assertEquals("/mmh/articles/2026/12/6/index.xml", DateUtils.buildArticleUrl(date, "b5"))
        // gb and b5 share the /mmh prefix, while en uses /mobile.
        assertEquals("/mobile/articles/2026/12/6/index.xml", DateUtils.buildArticleUrl(date, "en"))
    }

    @Test
    fun storedTextSurvivesTheGzipRoundTripWithItsLines() {
        val html = "<p>line one</p>\n<p>line two</p>\n"
        val bytes = Converters.dataToBytes(GZippedData(html))
        assertEquals(html, Converters.bytesToData(bytes).data)
    }
}

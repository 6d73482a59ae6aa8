/*
 * Formats and parses calendar dates through a shared set of fixed-pattern US-locale formatters,
 * and builds day-by-day article paths from them. The string, integer and path helpers pass through
 * formatDate or parseDate, which lock the formatter they are given, so the shared instances can be
 * reused across threads through these calls. Day offsets come from getDateOffset and feed those
 * builders.
 */
package app.media

import org.elmeno.elmeno.ui.news.TodayNewsFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateUtils {
    companion object DateHelper {
        val monthNameFormat = SimpleDateFormat("MMM d yyyy", Locale.US)
        val chineseDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.US)
        val shortDateFormat = SimpleDateFormat("yyyy-M-d", Locale.US)
        val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val underscoreFormat = SimpleDateFormat("yyyy_MM_dd", Locale.US)
        val compactFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        /**
         * Month and day are unpadded and the pattern ends in a slash, so its output can be joined
         * directly before "index.xml" in buildArticleUrl.
         */
        val slashFormat = SimpleDateFormat("yyyy/M/d/", Locale.US)
        val weekdayFormat = SimpleDateFormat("yyyy年MM月dd日 E", Locale.US)

        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        private val slashDateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
        private val timestampFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        private val chineseDateTimeFormat = SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.US)
        private val paddedSlashFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        val dashedTimestampFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
        private val usDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

        /**
         * A negative offset counts back, so -1 gives yesterday in the day pattern with literal CJK
         * separators.
         */
        fun getDateStringOffset(offset: Int): String {
            return formatDate(getDateOffset(offset), chineseDateFormat)
        }
        fun convertDate(onlycnDate: String, languageName: String): String {
            val date = parseDate(onlycnDate, chineseDateFormat)
            // Input that does not parse yields "" rather than null.
            return date?.let { formatDate(it, monthNameFormat) } ?: ""
        }
        fun toCompactInt(date: Date): Int {
            // Eight-digit yyyyMMdd values fit in an Int and compare in date order.
            val dateString = formatDate(date, compactFormat)
            return if (dateString.isEmpty()) 0 else dateString.toInt()
        }
        fun getTodayString(): String {
            return formatToday(shortDateFormat)
        }
        /**
         * dateLink is joined straight before "index.xml", so it must end with a slash, as
         * slashFormat output does; "gb" and "b5" select the /mmh tree, and any other language
         * selects /mobile.
         */
        fun buildArticlePath(dateLink: String, languageName: String): String {
            return if (languageName == "gb" || languageName == "b5") {
                String.format("/mmh/articles/" + dateLink + "index.xml", dateLink)
            } else {
                String.format("/mobile/articles/" + dateLink + "index.xml", dateLink)
            }
        }

        fun buildArticleUrl(selDate: Date, languageName: String): String {
            val dateString = formatTime(selDate, slashFormat)
            return if ("gb" == languageName || "b5" == languageName) "/mmh/articles/${dateString}index.xml" else "/mobile/articles/${dateString}index.xml"
        }

        /**
         * Offsets run from -1 to -count, so today is left out and the newest day comes first; a
         * count of zero or less gives an empty list.
         */
        fun getRecentDates(count: Int, languageName: String): List<TodayNewsFragment.SavingParams> {
            return run {
                if (count == 0) {
                    emptyList()
                } else {
                    (1..count).map {
                        val date = getDateOffset(-it)
                        TodayNewsFragment.SavingParams(
                            formatDate(date, chineseDateFormat), buildArticleUrl(date, languageName)
                        )
                    }
                }
            }
        }

        fun isValidDate(date: String?, sdf: SimpleDateFormat): Boolean {
            // Null and empty strings are rejected before parsing; otherwise the date is valid
            // whenever parseDate returns a value.
            return if (date.isNullOrEmpty()) false else parseDate(date, sdf) != null
        }

        fun getDateOffset(offset: Int): Date {
            val instance = Calendar.getInstance()
            // Adding to Calendar.DATE rolls over month and year boundaries and keeps the current
            // time of day in the default time zone.
            instance.add(Calendar.DATE, offset)
            return instance.time
        }

        fun formatDate(date: Date, sdf: SimpleDateFormat): String {
            // SimpleDateFormat is not thread-safe, so each format and parse call locks the
            // formatter instance it uses.
            return synchronized(sdf) { sdf.format(date) }
        }

        fun formatMillis(milliseconds: Long, sdf: SimpleDateFormat): String {
            return formatDate(Date(milliseconds), sdf)
        }

        fun formatToday(sdf: SimpleDateFormat): String {
            return formatDate(Date(), sdf)
        }

        fun formatTime(time: Date, sdf: SimpleDateFormat): String {
            return formatDate(time, sdf)
        }

        fun parseDate(date: String, sdf: SimpleDateFormat): Date? {
            if (date.isEmpty()) return null
            return try {
                synchronized(sdf) { sdf.parse(date) }
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }
        }
    }
}

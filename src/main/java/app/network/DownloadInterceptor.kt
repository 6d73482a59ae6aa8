/*
 * Network interceptor for one download. It sends the request and records any failure in the
 * download row, keyed by the URL's hashCode. On a 206 it takes the resume offset from
 * Content-Range, then replaces the body with a ProgressResponseBody that writes to filePath and
 * reports progress. The offset found here becomes that body's startByte, which decides whether the
 * file is appended to and where progress counts from.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response
import org.elmeno.elmeno.db.DownloadDb
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import app.media.AppLogger
import java.util.regex.Pattern

class DownloadInterceptor(
    private val database: DownloadDb,
    private val url: String,
    private val filePath: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
            .newBuilder()
            .addHeader("Connection", "keep-alive")
            .header("User-Agent", "downloader")
            .build()

        val originalResponse = chain.proceed(request)
        // Any non-2xx status marks the row as ERROR and returns the response unwrapped, so no
        // ProgressResponseBody writes to the file.
        if (!originalResponse.isSuccessful) {
            AppLogger.log("Progress: originalResponse.isSuccessful = false, ErrorCode = ${originalResponse.code} \nErrorMessage = ${originalResponse.message}")
            database.downloadDao.updateState(
                url.hashCode(),
                DownloadState.ERROR.ordinal,
                "ErrorCode = ${originalResponse.code}\nErrorMessage = ${originalResponse.message}"
            )

            return originalResponse
        }

        AppLogger.log("-- downloadFileByUrl: parsing response!")
        var start = 0L
        if (originalResponse.code == 206) {
            AppLogger.log("- http 206: Continue download")
            // Example: "bytes 1000-1999/5000" gives start 1000, end 1999 and length 5000.
            val p = Pattern.compile("bytes ([0-9]*)-([0-9]*)/([0-9]*)")
            val m = p.matcher(originalResponse.header("Content-Range")?:"")
            var end: Long = 0
            var length: Long = 0
            if (m.find()) {
                start = m.group(1)?.toLong() ?: 0
                end = m.group(2)?.toLong() ?: 0
                // "*" (unknown total length) leaves the group empty and the length 0.
                length = m.group(3)?.toLongOrNull() ?: 0
            }

            AppLogger.log("intercept() -> Getting range from $start to $end of $length bytes")
            // A length of 0 means the total was unknown, so the check is skipped; a start at or
            // past the total marks the row ERROR, and the body is still wrapped below.
            if (length > 0 && start >= length) {
                AppLogger.log("Getting range Error: $start > $length bytes")
                database.downloadDao.updateState(
                    url.hashCode(),
                    DownloadState.ERROR.ordinal,
                    "Start byte of download is larger than file length!"
                )
            }

        } else {
            if (originalResponse.code == 416) {
                AppLogger.log("- http 416: Range error")
                database.downloadDao.updateState(
                    url.hashCode(),
                    DownloadState.ERROR.ordinal,
                    "Error code: 416\nDetail: Range error"
                )
            }
            // Any other success status leaves start at 0, so ProgressResponseBody opens the file
            // without append and counts progress from zero.
            AppLogger.log("- new download")
            originalResponse.body?.contentLength()
        }

        originalResponse.body?.let {
            if (originalResponse.code == 206) {
                AppLogger.log("Progress: originalResponse.code() = 206")
            }
            // The wrapped body is what the caller streams, and reading it writes the bytes to the
            // file as it goes.
            val newResponse = originalResponse.newBuilder()
                .body(ProgressResponseBody(it, database, url, filePath, start))
                .build()

            if (newResponse != null) {
                return newResponse
            }
        }

        return originalResponse
    }
}

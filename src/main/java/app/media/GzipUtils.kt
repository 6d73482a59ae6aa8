/*
 * Converts strings to and from gzip-compressed UTF-8 bytes. decompress checks the header first, so
 * it accepts both compressed and plain UTF-8 input. Both directions report failure through null or
 * an empty string instead of throwing IOException.
 */
package app.media

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class GzipUtils {
    companion object GzipHelper {
        fun compress(str: String?): ByteArray? {
            // Null or empty input returns null without compressing.
            return if (str != null && str.length != 0) {
                try {
                    val out = ByteArrayOutputStream()
                    val gzip = GZIPOutputStream(out)
                    gzip.write(str.toByteArray(charset("UTF-8")))
                    gzip.flush()
                    // close writes the gzip trailer, so the buffer is read only after it.
                    gzip.close()
                    out.toByteArray()
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            } else null
        }
        fun decompress(bytes: ByteArray?): String {
            var outStr = ""
            // Null or empty input, or an IOException, leaves the result as the empty string.
            if (bytes != null && bytes.size != 0) {
                try {
                    if (isGzipped(bytes)) {
                        val gunzip = GZIPInputStream(ByteArrayInputStream(bytes))
                        val reader = BufferedReader(InputStreamReader(gunzip, "UTF-8"))
                        outStr = reader.readText()
                    } else {
                        // Bytes without the gzip header are taken as plain UTF-8 text.
                        outStr = String(bytes, Charsets.UTF_8)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return outStr
        }
        // Checks the gzip magic header bytes 0x1f 0x8b.
        private fun isGzipped(bytes: ByteArray): Boolean {
            return bytes[0].toInt() == 31 && bytes[1].toInt() == -117
        }
    }
}

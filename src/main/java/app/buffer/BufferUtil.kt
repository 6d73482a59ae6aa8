package app.buffer

import app.bytes.Buffer
import app.bytes.ByteStrings
import app.bytes.Segment

object BufferUtil {

    val hexDigitBytes: ByteArray = ByteStrings.encodeUtf8("0123456789abcdef")

    /**
     * Compares bytes[bytesOffset until bytesLimit] with the segment chain from segmentPos, moving
     * to the next segment when one runs out. The caller must make sure the chain holds enough
     * bytes, or next!! throws.
     */
    fun rangeEquals(
        segment: Segment, segmentPos: Int,
        bytes: ByteArray, bytesOffset: Int, bytesLimit: Int
    ): Boolean {
        var segment = segment
        var segmentPos = segmentPos
        var segmentLimit = segment.limit
        var data = segment.data

        var i = bytesOffset
        while (i < bytesLimit) {
            if (segmentPos == segmentLimit) {
                segment = segment.next!!
                data = segment.data
                segmentPos = segment.pos
                segmentLimit = segment.limit
            }

            if (data[segmentPos] != bytes[i]) {
                return false
            }
            segmentPos++
            i++
        }

        return true
    }

    fun Buffer.readUtf8Line(newline: Long): String {
        val result: String
        var skip: Long

        // newline is the index of '\n'. A preceding '\r' is stripped too, and newline 0 has no
        // byte before it to check.
        if (newline > 0 && getByte(newline - 1) == '\r'.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            result = readUtf8(newline - 1)
            skip = 2

        } else {
            // Read everything until '\n', then skip the '\n'.
            result = readUtf8(newline)
            skip = 1

        }

        skip(skip)
        return result
    }
}

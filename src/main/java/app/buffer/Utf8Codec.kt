package app.buffer

import app.bytes.Buffer
import app.bytes.BufferedSink

object Utf8Codec {

    val hexDigitChars = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    fun utf8Index(buffer: ByteArray,codePointIndex: Int): Int {
        return codePointIndexToCharIndex(buffer,codePointIndex)
    }

    /**
     * Converts a code point index in UTF-8 [bytes] to a UTF-16 char index.
     * Returns -1 if a control character (other than '\n' and '\r') or a malformed
     * sequence comes before that index.
     */
    private fun codePointIndexToCharIndex(bytes: ByteArray, codePointCount: Int): Int {
        var charCount = 0
        var codePoints = 0
        var index = 0
        while (index < bytes.size) {
            val b0 = bytes[index].toInt()
            // A malformed sequence is treated as U+FFFD, which ends the scan.
            var codePoint = 0xfffd
            var byteCount = 1
            when {
                b0 >= 0 -> codePoint = b0
                // Bytes are sign-extended, so shr 5 == -2 means the top three bits are 110 (a
                // 2-byte lead). Shr 4 and shr 3 test the 3- and 4-byte leads the same way.
                b0 shr 5 == -2 -> if (index + 1 < bytes.size) {
                    val b1 = bytes[index + 1].toInt()
                    if ((b1 and 0xc0) == 0x80) {
                        // The xor constant cancels the sign extension and the marker bits in one
                        // step, e.g. C3 A9 decodes to 0xE9.
                        val decoded = b1 xor 0xf80 xor (b0 shl 6)
                        // Rejects overlong forms. The 3- and 4-byte branches also reject
                        // surrogates and values above 0x10FFFF.
                        if (decoded >= 0x80) {
                            codePoint = decoded
                            byteCount = 2
                        }
                    }
                }
                b0 shr 4 == -2 -> if (index + 2 < bytes.size) {
                    val b1 = bytes[index + 1].toInt()
                    val b2 = bytes[index + 2].toInt()
                    if ((b1 and 0xc0) == 0x80 && (b2 and 0xc0) == 0x80) {
                        val decoded = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
                        if (decoded >= 0x800 && decoded !in 0xd800..0xdfff) {
                            codePoint = decoded
                            byteCount = 3
                        }
                    }
                }
                b0 shr 3 == -2 -> if (index + 3 < bytes.size) {
                    val b1 = bytes[index + 1].toInt()
                    val b2 = bytes[index + 2].toInt()
                    val b3 = bytes[index + 3].toInt()
                    if ((b1 and 0xc0) == 0x80 && (b2 and 0xc0) == 0x80 && (b3 and 0xc0) == 0x80) {
                        val decoded = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
                        if (decoded in 0x10000..0x10ffff) {
                            codePoint = decoded
                            byteCount = 4
                        }
                    }
                }
            }

            // The check comes before the control-character test, so the char index for a code
            // point is returned even if that code point is a control character. codePointCount 0
            // returns 0.
            if (codePoints == codePointCount) {
                return charCount
            }
            codePoints++
            if ((codePoint != '\n'.code && codePoint != '\r'.code &&
                        (codePoint in 0x00..0x1f || codePoint in 0x7f..0x9f)) || codePoint == 0xfffd
            ) {
                return -1
            }
            // Code points from 0x10000 up take a surrogate pair, two UTF-16 chars.
            charCount += if (codePoint < 0x10000) 1 else 2
            index += byteCount
        }
        // A codePointCount past the end yields the total char count.
        return charCount
    }

    fun writeBuffer(sink: BufferedSink,source: Buffer,offset: Int,byteCount: Int) {
        source.write(sink.buffer, offset, byteCount)
    }

    /**
     * Accepts upper and lower case and throws on anything else.
     */
    private fun parseHexDigit(c: Char): Int {
        return if (c >= '0' && c <= '9') {
            c - '0'
        } else if (c >= 'a' && c <= 'f') {
            c - 'a' + 10
        } else if (c >= 'A' && c <= 'F') {
            c - 'A' + 10
        } else {
            throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }

    fun hexDigitValue(c : Char) = parseHexDigit(c)
}

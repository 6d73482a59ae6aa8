package d5

import java.security.MessageDigest

/**
 * An immutable byte string made of segment arrays. The first half of the directory holds the
 * cumulative end offset of each segment, the second half the start position of each segment
 * within its array.
 */
class x_2(
    segments: Array<ByteArray>,
    directory: IntArray,
) : i_2(i_2.h.h()) {
    @Transient
    private val j: Array<ByteArray> = segments

    @Transient
    private val k: IntArray = directory

    fun C(): IntArray = k

    fun D(): Array<ByteArray> = j

    override fun j(): Int = C()[D().size - 1]

    override fun a(): String = E().a()

    override fun q(offset: Int, other: i_2, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > w() - byteCount) return false
        var segmentIndex = e5.c_2.b(this, offset)
        var bytesOffset = offset
        var bytesRemaining = byteCount
        var otherOffsetRemaining = otherOffset
        while (bytesRemaining > 0) {
            val segmentOffset = if (segmentIndex == 0) 0 else C()[segmentIndex - 1]
            val bytesInSegment = minOf(
                bytesRemaining,
                (segmentOffset + (C()[segmentIndex] - segmentOffset)) - bytesOffset,
            )
            val segmentPos =
                C()[D().size + segmentIndex] + (bytesOffset - segmentOffset)

            if (!other.r(
                    otherOffsetRemaining, D()[segmentIndex], segmentPos, bytesInSegment,
                )
            ) {
                return false
            }

            bytesOffset += bytesInSegment
            otherOffsetRemaining += bytesInSegment
            bytesRemaining -= bytesInSegment
            segmentIndex++
        }
        return true
    }

    override fun r(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > w() - byteCount ||
            otherOffset < 0 || otherOffset > other.size - byteCount
        ) {
            return false
        }

        var segmentIndex = e5.c_2.b(this, offset)
        var bytesOffset = offset
        var bytesRemaining = byteCount
        var otherOffsetRemaining = otherOffset
        while (bytesRemaining > 0) {
            val segmentOffset = if (segmentIndex == 0) 0 else C()[segmentIndex - 1]
            val bytesInSegment = minOf(
                bytesRemaining,
                (segmentOffset + (C()[segmentIndex] - segmentOffset)) - bytesOffset,
            )
            val segmentPos =
                C()[D().size + segmentIndex] + (bytesOffset - segmentOffset)

            if (!c_2.a(
                    D()[segmentIndex], segmentPos, other, otherOffsetRemaining, bytesInSegment,
                )
            ) {
                return false
            }

            bytesOffset += bytesInSegment
            otherOffsetRemaining += bytesInSegment
            bytesRemaining -= bytesInSegment
            segmentIndex++
        }
        return true
    }

    override fun n(index: Int): Byte {
        c_2.b(C()[D().size - 1].toLong(), index.toLong(), 1L)
        val segment = e5.c_2.b(this, index)
        val segmentOffset = if (segment == 0) 0 else C()[segment - 1]
        val segmentPos = C()[segment + D().size]
        return D()[segment][index - segmentOffset + segmentPos]
    }

    override fun e(algorithm: String): i_2 {
        val digest = MessageDigest.getInstance(algorithm)
        var segmentOffset = 0
        val segmentCount = D().size
        for (s in 0 until segmentCount) {
            val segmentPos = C()[segmentCount + s]
            val nextSegmentOffset = C()[s]
            digest.update(D()[s], segmentPos, nextSegmentOffset - segmentOffset)
            segmentOffset = nextSegmentOffset
        }
        return i_2(digest.digest())
    }

    override fun z(): ByteArray {
        val result = ByteArray(w())
        var resultPos = 0
        var segmentOffset = 0
        val segmentCount = D().size
        for (s in 0 until segmentCount) {
            val segmentPos = C()[segmentCount + s]
            val nextSegmentOffset = C()[s]
            val byteCount = nextSegmentOffset - segmentOffset
            D()[s].copyInto(result, resultPos, segmentPos, segmentPos + byteCount)
            resultPos += byteCount
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    override fun B(buffer: f_2, offset: Int, byteCount: Int) {
        val offsetLimit = offset + byteCount

        var segment = e5.c_2.b(this, offset)
        var currentOffset = offset
        while (currentOffset < offsetLimit) {
            val segmentOffset = if (segment == 0) 0 else C()[segment - 1]
            val segmentSize = C()[segment] - segmentOffset
            val segmentPos = C()[D().size + segment]

            val bytesFromThisSegment = minOf(offsetLimit, segmentOffset + segmentSize) - currentOffset
            val posInSegment = segmentPos + (currentOffset - segmentOffset)
            val head = v_2(
                D()[segment], posInSegment, posInSegment + bytesFromThisSegment,
                true, false,
            )
            if (buffer.e == null) {
                head.g = head
                head.f = head
                buffer.e = head
            } else {
                buffer.e!!.g!!.c(head)
            }

            currentOffset += bytesFromThisSegment
            segment++
        }
        buffer.b0(buffer.c0() + byteCount)
    }

    override fun y(): i_2 = E().y()

    override fun l(): String = E().l()

    override fun toString(): String = E().toString()

    override fun m(): ByteArray = z()

    override fun equals(other: Any?): Boolean {
        return other === this ||
            other is i_2&&
            other.w() == w() &&
            q(0, other, 0, w())
    }

    override fun hashCode(): Int {
        var result = i()
        if (result != 0) return result

        var h = 1
        var segmentOffset = 0
        val segmentCount = D().size
        for (s in 0 until segmentCount) {
            var segmentPos = C()[segmentCount + s]
            val nextSegmentOffset = C()[s]
            val segmentSize = nextSegmentOffset - segmentOffset
            val segmentLimit = segmentPos + segmentSize
            val data = D()[s]
            while (segmentPos < segmentLimit) {
                h = h * 31 + data[segmentPos]
                segmentPos++
            }
            segmentOffset = nextSegmentOffset
        }
        result = h
        s(result)
        return result
    }

    private fun E() = i_2(z())
}

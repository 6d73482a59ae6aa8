package app.buffer

import app.bytes.SegmentedByteString

object SegmentSearch {

    fun IntArray.binarySearchInts(
        value: Int,
        fromIndex: Int,
        toIndex: Int
    ): Int {
        var low = fromIndex
        var high = toIndex - 1

        while (low <= high) {
            // ushr keeps mid correct even if low + high overflows Int.
            val mid = (low + high).ushr(1)
            val midVal = this[mid]

            when {
                midVal < value -> low = mid + 1
                midVal > value -> high = mid - 1
                else -> return mid // key found
            }
        }
        // The insertion point is encoded as a negative number, so a miss is never mistaken for an
        // index.
        return -(low + 1)  // key not found.
    }
    fun SegmentedByteString.segmentForOffset(offset: Int): Int {
        // Finds the first directory entry greater than offset, taken as the owning segment.
        val result = directory.binarySearchInts(offset + 1, 0, segments.size)
        return if (result < 0) result.inv() else result
    }
}

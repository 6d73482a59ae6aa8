package range

/**
 * Both bounds are inclusive. A range whose start is above endInclusive holds no values.
 */
interface ClosedRange<T : Comparable<T>> {

    /**
     * The minimum value in the range.
     */
    public val start: T

    /**
     * The maximum value in the range (inclusive).
     */
    public val endInclusive: T

    /**
     * These helpers take the range as an argument. For an empty range, contains is always false.
     */
    object RangeHelper {
        /**
         * Checks whether the specified [value] belongs to the range.
         */
        fun <T : Comparable<T>> contains(range: ClosedRange<T>, value: T): Boolean =
            value >= range.start && value <= range.endInclusive

        /**
         * Checks whether the range is empty.
         *
         * The range is empty if its start value is greater than the end value.
         */
        fun <T : Comparable<T>> isEmpty(range: ClosedRange<T>): Boolean =
            range.start > range.endInclusive
    }
}

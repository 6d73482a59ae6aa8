package range

class IntRange(start:Int, endInclusive:Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {



    /**
     * The minimum value in the range.
     */
    override val start: Int
        get() = first

    /**
     * The maximum value in the range (inclusive).
     */
    override val endInclusive: Int
        get() = last

    /**
     * Checks whether the range is empty.
     * The range is empty if its start value is greater than the end value.
     */
    public override fun isEmpty(): Boolean = first > last

    public override fun equals(other: Any?): Boolean {
        // All empty ranges are equal whatever their bounds; for example, 1..0 equals 5..3.
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    public override fun hashCode(): Int {
        // Empty ranges all hash to -1 so that hashing agrees with equals; for example, 2..7 hashes
        // to 31*2+7 = 69.
        return if (isEmpty()) -1 else (31 * first + last)
    }

    public override fun toString(): String = "${first}..${last}"

    /**
     * EMPTY is 1..0; any range with start greater than end compares equal to it.
     */
    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}

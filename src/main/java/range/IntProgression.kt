package range

/**
 * The values from [first] to [last] by [step] (step > 0). The range is empty when start is above
 * endInclusive; otherwise last is the largest value not above endInclusive.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first: Int = start

    val last: Int = if (start > endInclusive) endInclusive else endInclusive - (endInclusive - start) % step

    open fun isEmpty(): Boolean = first > last

    override fun iterator(): Iterator<Int> = object : Iterator<Int> {
        private var next = first
        private var hasNext = !isEmpty()

        override fun hasNext(): Boolean = hasNext

        override fun next(): Int {
            if (!hasNext) throw NoSuchElementException()
            val value = next
            if (value == last) hasNext = false else next += step
            return value
        }
    }
}

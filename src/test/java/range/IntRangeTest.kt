package range

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IntRangeTest {
    @Test
    fun emptyRangesAreEqualWhateverTheirBounds() {
        assertEquals(IntRange.EMPTY, IntRange(5, 3))
        assertEquals(IntRange.EMPTY.hashCode(), IntRange(5, 3).hashCode())
        assertTrue(IntRange(5, 3).none())
        assertNotEquals(IntRange(1, 2), IntRange(1, 3))
        assertEquals(listOf(2, 3, 4), IntRange(2, 4).toList())
        assertEquals("2..4", IntRange(2, 4).toString())
    }

    @Test
    fun rangeHelperTestsBothBounds() {
        val range = IntRange(2, 4)
        assertTrue(ClosedRange.RangeHelper.contains(range, 4))
        assertFalse(ClosedRange.RangeHelper.contains(range, 5))
        assertTrue(ClosedRange.RangeHelper.isEmpty(IntRange(4, 2)))
    }
}

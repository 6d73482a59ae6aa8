/*
 * Checks that a simple search query encodes its keywords, turning the space into +, and joins the
 * parameters with ampersands. It also checks that reloading the categories leaves an iterator over
 * an earlier returned map usable.
 */
package app.search

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchCategoriesTest {
    @Test
    fun queryStringJoinsEncodedParametersWithAmpersands() {
        val query = SearchCategories.SimpleSearchQuery("a b", "2024-01-01", "2024-01-31")
        assertEquals("?q=a+b&from=2024-01-01&to=2024-01-31&s=date", query.toQueryString(true, true, true))
    }

    @Test
    fun aReloadLeavesTheListACallerIsReadingWhole() {
        SearchCategories.reload(false)
        val labels = SearchCategories.getCategoriesGb().keys.iterator()
        labels.next()
        // A reload in the middle of iteration must neither throw nor change what the old iterator
        // yields next.
        SearchCategories.reload(false)
        assertEquals("修炼交流", labels.next())
    }
}

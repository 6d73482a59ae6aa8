package app.repo

import app.network.SearchApi
import app.search.LanguageConfig
import app.search.SearchCategories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.elmeno.elmeno.db.SearchDb
import org.elmeno.elmeno.repo.JobStatus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PortalServer

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryTest {
    private val gb = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)
    private val db = SearchDb.buildDatabase(true)
    private val repo = SearchRepository(db, SearchApi.create(), 2)

    @Before
    fun startPortal() = PortalServer.start()

    @Test
    fun resultsArePagedInThroughTheBoundaryCallbackAndKeptOnAnHttpError() {
        // A first page the server answers with 404 shows as a failed load.
        val missing = repo.search(gb.searchUrl)
        missing.pagedList.valuesUntil { true }
        assertEquals(JobStatus.FAILED, missing.networkState.valuesUntil { it.status != JobStatus.RUNNING }.last().status)

        // Every gb article of the portal matches; it serves them two a page.
        val listing = repo.search(gb.searchUrl + SearchCategories.AdvancedSearchQuery(keywords = "示例").toQueryString(false))
        var results = listing.pagedList.valuesUntil { it.isNotEmpty() }.last()
        while (results.size < 9) {
            // Showing the last row makes the boundary callback fetch the next page.
            results.loadAround(results.size - 1)
            val shown = results.size
            results = listing.pagedList.valuesUntil { it.size > shown }.last()
        }
        assertEquals(9, results.size)
        assertEquals(9, runBlocking(Dispatchers.IO) { db.searchDao.count() })

        // A refresh the server answers with 404 reports the error and keeps the results.
        val failed = repo.search(gb.searchUrl)
        failed.refresh()
        assertEquals(JobStatus.FAILED, failed.refreshState.valuesUntil { it.status != JobStatus.RUNNING }.last().status)
        assertEquals(9, runBlocking(Dispatchers.IO) { db.searchDao.count() })
    }
}

/*
 * Parsed search page: a stats string, the list of ResultItem hits and the PageNav. toEntities
 * turns the hits into SearchItemEntity rows for storage.
 */
package model

data class SearchResponse (
    var spResultsStats: String = "",
    val spResultsListing: List<ResultItem> = emptyList(),
    val spPageNav: PageNav = PageNav()){

    // The last entity carries the url of the next page
    fun toEntities() : List<SearchItemEntity>{

        return spResultsListing.map { resultItem -> SearchItemEntity(
            spTitle = resultItem.spTitle, spUrl = resultItem.spUrl, spExcerpt = resultItem.spExcerpt,
            spMetaDate = resultItem.spMetaDate, spMetaGrade = resultItem.spMetaGrade, isRead = resultItem.isRead) }.apply {
                // Only the final row receives spNextPage. For an empty listing the result is an
                // empty list and the next page value is not kept.
                if (isNotEmpty()) last().nextPage = spPageNav.spNextPage;
        };
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n--------\n")
            append ("spResultsStats = $spResultsStats\n")
            append ("spResultsListing = $spResultsListing\n")
            append ("spPageNav = $spPageNav\n")
        }.toString();
    }
}

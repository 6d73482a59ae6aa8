/*
 * Turns search queries into paged results for a screen: search stores the query, each new query
 * makes the repository build a Listing, and the exposed pagedList and networkState switch to
 * follow the most recent Listing. Retry goes to that same Listing, while refresh and item updates
 * go straight to the repository.
 */
package org.elmeno.elmeno.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations.map
import androidx.lifecycle.Transformations.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import app.repo.Listing
import app.repo.NetworkState
import app.repo.SearchRepository
import model.SearchItemEntity

class SearchViewModel(private val repository: SearchRepository) : ViewModel() {

    /**
     * Ignores modelClass and builds a SearchViewModel for any request, handing it the repository
     * given here.
     */
    class Factory(private val repository: SearchRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SearchViewModel(repository) as T
        }
    }

    private val searchQuery = MutableLiveData<String>()

    private val searchResult: LiveData<Listing<SearchItemEntity>> = map(searchQuery) {
        repository.search(it)
    }

    val pagedList: LiveData<PagedList<SearchItemEntity>> = switchMap(searchResult) { it.pagedList }
    val networkState: LiveData<NetworkState> = switchMap(searchResult) { it.networkState }
    private val refreshState = switchMap(searchResult) { it.refreshState }

    fun refresh() {
        repository.clear()
    }

    fun retry() {
        // Null before any query has produced a Listing, and then the call does nothing.
        val listing = searchResult.value
        listing?.retry?.invoke()
    }

    fun search(initUrl: String): Boolean {
        searchQuery.value = initUrl
        return true
    }

    fun selectItem(id: String, isRead: Int) {
        repository.updateRecord(id,isRead)
    }

}

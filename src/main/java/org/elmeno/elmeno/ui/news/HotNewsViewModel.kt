/*
 * Holds two query inputs and turns each into LiveData through switchMap: a QueryCategory becomes
 * the repository's hot-category resource, and a list of article ids becomes a PagedList of
 * Articles. Setting an input swaps the source being observed. The refresh methods assign the
 * current value again, so switchMap repeats the repository call.
 */
package org.elmeno.elmeno.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.article.cache.OtherCategoryEntity
import app.model.Resource
import app.repo.NewsRepository
import org.elmeno.elmeno.util.extention.AbsentLiveData
import org.elmeno.elmeno.vo.news.Article

class HotNewsViewModel(
    private val repository: NewsRepository
) : ViewModel() {

    private val queryCategory = MutableLiveData<QueryCategory>()

    val articlesByCategory: LiveData<Resource<OtherCategoryEntity>> = Transformations.switchMap(queryCategory) { query ->
        when (query) {
            // Returning null detaches the previous source and leaves the last emitted value in
            // place.
            null -> null
            else -> repository.loadHotCategory(query)
        }
    }

    private val articleIdList = MutableLiveData<List<String>>()

    val pagedArticles: LiveData<PagedList<Article>> = Transformations.switchMap(articleIdList) { ids ->
        when {
            ids == null -> null
            ids.isEmpty() -> AbsentLiveData.create()
            else -> {
                // Six items per page with placeholders enabled, so the adapter receives null
                // Articles for rows that are not loaded yet.
                LivePagedListBuilder(
                    repository.queryArticlesByIds(ids),
                    PagedList.Config.Builder()
                        .setPageSize(6)
                        .setEnablePlaceholders(true)
                        .build()
                ).build()
            }
        }
    }


    fun setQueryCategory(queryCategory: QueryCategory): Boolean {
        this.queryCategory.value = queryCategory
        return true
    }

    fun refreshCategory() {
        // Setting the same value still notifies observers, so switchMap calls loadHotCategory
        // again.
        queryCategory.value = queryCategory.value
    }

    fun refreshArticleIds() {
        articleIdList.value = articleIdList.value
    }

    fun refresh() {
        refreshCategory()
    }

    fun setArticleIdList(articleIdList: List<String>) {
        // List equality compares contents, so an identical id list keeps the current pager;
        // refreshArticleIds skips this check.
        if (this.articleIdList.value != articleIdList) {
            this.articleIdList.value = articleIdList
        }
    }


    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HotNewsViewModel(repository) as T
        }
    }
}

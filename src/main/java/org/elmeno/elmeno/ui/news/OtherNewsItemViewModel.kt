/*
 * Turns two inputs into observable results: a QueryCategory drives a repository category load, and
 * a list of article ids drives a paged article list. Each input is a MutableLiveData, and
 * switchMap swaps in a fresh repository LiveData whenever a value is set. Callers set the inputs
 * and observe queryResult and articles, and the reload methods force a new query with the current
 * input.
 */
package org.elmeno.elmeno.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.model.Resource
import app.article.cache.OtherCategoryEntity
import app.repo.NewsRepository
import org.elmeno.elmeno.util.extention.AbsentLiveData
import org.elmeno.elmeno.vo.news.Article

class OtherNewsItemViewModel(private val repository: NewsRepository) : ViewModel() {

    private val _queryCategory = MutableLiveData<QueryCategory>()
    /**
     * Each new category replaces the observed source, and a null category makes no repository
     * call.
     */
    val queryResult = Transformations.switchMap(_queryCategory) { queryDb(this, it) }

    private val _articleIdList = MutableLiveData<List<String>>()
    val articles = Transformations.switchMap(_articleIdList) { buildPagedList(this, it) }

    companion object {
        private fun queryDb(
            model: OtherNewsItemViewModel,
            query: QueryCategory?
        ): LiveData<Resource<OtherCategoryEntity>>? {
            return query?.let { model.repository.loadOthersCategory(it) }
        }

        private fun buildPagedList(
            model: OtherNewsItemViewModel,
            list: List<String>?
        ): LiveData<PagedList<Article>>? {
            return if (list == null) {
                null
            } else if (list.isEmpty()) {
                // An empty id list never reaches the repository.
                AbsentLiveData.create()
            } else {
                // Pages of 6 with placeholders enabled, so the list reports its full size before
                // rows load.
                LivePagedListBuilder(
                    model.repository.queryArticlesByIds(list),
                    PagedList.Config.Builder()
                        .setPageSize(6)
                        .setEnablePlaceholders(true)
                        .build()
                ).build()
            }
        }
    }

    // Re-emits the current value so the switchMap runs again
    fun reloadCategory() {
        _queryCategory.value = _queryCategory.value
    }

    // Re-emits the current value so the switchMap runs again
    fun reloadArticleIds() {
        _articleIdList.value = _articleIdList.value
    }

    /**
     * Only the category is reloaded; the article id list is not queried again.
     */
    fun refresh() {
        reloadCategory()
    }

    fun setArticleIdList(articleIdList: List<String>) {
        // Lists compare by content, so setting [a, b] twice triggers one query; use
        // reloadArticleIds to force another.
        if (articleIdList != _articleIdList.value) {
            _articleIdList.value = articleIdList
        }
    }

    fun setQueryCategory(queryCategory: QueryCategory) {
        _queryCategory.value = queryCategory
    }

    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds OtherNewsItemViewModel, so request only that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return OtherNewsItemViewModel(repository) as T
        }
    }

}

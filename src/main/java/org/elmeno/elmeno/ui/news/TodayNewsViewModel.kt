/*
 * Turns input LiveData values into repository queries for a news category and a paged list of
 * articles, and runs coroutine batch jobs that save or clear categories and articles.
 * setQueryCategory and setArticleIdList feed private MutableLiveData sources, and switchMap swaps
 * in the matching repository LiveData whenever they change. The save and clear jobs report
 * progress through public MutableLiveData fields. Both jobs write savingFinished and progressInfo,
 * so observers cannot tell from those two fields which job is running.
 */
package org.elmeno.elmeno.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.article.cache.TodayNewsCategoryEntity
import app.model.Resource
import app.model.SearchEngine
import app.repo.NewsRepository
import kotlinx.coroutines.launch
import org.elmeno.elmeno.ui.news.TodayNewsFragment.SavingParams
import org.elmeno.elmeno.ui.news.TodayNewsFragment.SavingProgressInfo
import org.elmeno.elmeno.util.extention.AbsentLiveData
import org.elmeno.elmeno.util.extention.CoroutineViewModel
import org.elmeno.elmeno.vo.news.Article

class TodayNewsViewModel(
    private val repository: NewsRepository
) : CoroutineViewModel() {
    
    /**
     * Each value posted here makes switchMap call loadTodayNewsCategory. A null value maps to no
     * source, so queryCategoryResult emits nothing new.
     */
    private val _queryCategory = MutableLiveData<QueryCategory>()
    val queryCategoryResult: LiveData<Resource<TodayNewsCategoryEntity>> =
            Transformations.switchMap(_queryCategory) { category ->
                category?.let { repository.loadTodayNewsCategory(category) }
            }

    private val _articleIdList = MutableLiveData<List<String>>()
    val articles: LiveData<PagedList<Article>> =
        Transformations.switchMap(_articleIdList) { ids ->
            when {
                // A null list maps to no source.
                ids == null -> null
                // An empty list skips the repository query entirely.
                ids.isEmpty() -> AbsentLiveData.create()
                else -> LivePagedListBuilder(
                    repository.queryArticlesByIds(ids),
                    PagedList.Config.Builder().setPageSize(6).setEnablePlaceholders(true).build()
                ).build()
            }
        }

    fun setQueryCategory(queryCategory: QueryCategory) {
        _queryCategory.value = queryCategory
    }

    fun refreshQueryCategory() {
        // setValue dispatches even when the value is unchanged, so this reruns the switchMap load
        // for the same category.
        _queryCategory.value = _queryCategory.value
    }

    fun setArticleIdList(articleIdList: List<String>) {
        _articleIdList.value = articleIdList
    }

    fun refreshArticleIdList() {
        // Rebuilds the paged list for the current ids in the same way.
        _articleIdList.value = _articleIdList.value
    }

    /**
     * Re-emits the current query category so that it is loaded again.
     */
    fun refresh() {
        refreshQueryCategory()
    }

    //save today news categories/articles to repository
    val savingFinished = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val categoryProgress = MutableLiveData<Int>()
    val articleProgress = MutableLiveData<Int>()
    val progressInfo = MutableLiveData<SavingProgressInfo>()
    /**
     * The job aborts on the first non-empty error string and leaves savingFinished false. An empty
     * saveList sets savingFinished to true without resetting the error or progress fields.
     */
    fun saveArticles(language: SearchEngine, saveList: List<SavingParams>) = launch {
        if (saveList.isEmpty()) {
            savingFinished.value = true
            return@launch
        }

        errorMessage.value = ""
        savingFinished.value = false
        categoryProgress.value = 0
        articleProgress.value = 0

        saveList.forEachIndexed { index, params ->
            progressInfo.value = SavingProgressInfo(dateString = params.dateString, message = "")

            // A null result is not treated as an error. That entry saves nothing and does not
            // advance categoryProgress.
            val categoryDownloadResult = repository.getCategoryForSaving(language, params.url)
            
            if (categoryDownloadResult != null) {
                if (categoryDownloadResult.error.isNotEmpty()) {
                    errorMessage.value = categoryDownloadResult.error
                    return@launch
                }
            }
            
            val category =  categoryDownloadResult?.categoryOfTodayNews

            category?.articleList?.let { idList ->
                val saveArticleList = repository.getArticleListForSaving(idList.map { "${language.name}-$it" })
                
                saveArticleList
                        ?.filter { !it.isSeparator && it.articleUrl.endsWith(".xml") } //keep only .xml articles that are not separators
                        ?.apply {
                    forEachIndexed { articleIndex, a ->
                        progressInfo.value  = SavingProgressInfo(dateString = params.dateString, message = "[${articleIndex + 1}/${this.size}] ${a.articleName}")
                        // A null detail result neither aborts nor advances articleProgress.
                        val articleDetailDownloadResult = repository.getArticleDetailForSaving(language, a.articleUrl)
                        if (articleDetailDownloadResult != null) {
                            if (articleDetailDownloadResult.error.isNotEmpty()) {
                                errorMessage.value = articleDetailDownloadResult.error
                                return@launch
                            }
                            // Integer division: after the second of three articles, this gives 2 *
                            // 100 / 3 = 66.
                            articleProgress.value = (articleIndex + 1) * 100 / this.size
                        }
                    }
                    // This runs only when both the article id list and saveArticleList are
                    // non-null. After the first of four entries, it gives 25.
                    categoryProgress.value = (index + 1) * 100 / saveList.size
                }
            }
        }

        savingFinished.value = true
    }
    //end save categories/articles

    fun saveArticlesForOldBookmarks(list: List<Article>)  = launch {
        repository.saveArticlesForOldBookmarks(list)
    }

    //clear categories/articles from repository
    val clearProgress = MutableLiveData<Int>()
    /**
     * Each category is cleared in order, and progress is updated after each one. An empty list
     * skips the loop, so the division never runs.
     */
    fun clearCategories(language: SearchEngine, list: List<TodayNewsCategoryEntity>, cateId: String) = launch {
        savingFinished.value = false
        clearProgress.value = 0
        list.forEachIndexed { index, c ->
            repository.clearCategory(language, c, cateId)
            progressInfo.value = SavingProgressInfo(dateString = c.dateString, message = "")
            // Same integer percentage rule: after the second of three, this gives 66.
            clearProgress.value = (index + 1) * 100 / list.size
        }
        savingFinished.value = true
    }
    //end clear news

    val categoryList = MutableLiveData<List<TodayNewsCategoryEntity>>()
    fun getCategoriesForClearing(language: SearchEngine, cateId: String) = launch {
        // This and getCategoryForClearing both write categoryList, so whichever finishes last sets
        // the value observers see.
        categoryList.value = repository.getCategoriesForClearing(language, cateId)
    }

    fun getCategoryForClearing(language: SearchEngine, cateId: String) = launch {
        categoryList.value = repository.getCategoryForClearing(language, cateId)
    }

    fun clearViewModel() {
        onCleared()
    }

    class Factory(private val repository: NewsRepository)
        : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored. The factory always builds a TodayNewsViewModel and casts it
         * unchecked to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return TodayNewsViewModel(repository) as T
        }
    }
}

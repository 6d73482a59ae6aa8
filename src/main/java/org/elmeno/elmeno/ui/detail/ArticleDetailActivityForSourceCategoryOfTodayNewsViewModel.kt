/*
 * Resolves a today-news category query into that category's articles. The query set through
 * setQueryCategoryArticle goes to repository.loadTodayCategoryArticle, and the resulting entity's
 * article ids go to getArticlesByIds. The two steps are chained switchMaps, so a new query drops
 * the previous sources. Nothing loads until articles is observed.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.article.cache.TodayNewsCategoryEntity
import app.repo.NewsRepository
import org.elmeno.elmeno.ui.news.QueryCategoryArticle
import org.elmeno.elmeno.util.extention.AbsentLiveData
import org.elmeno.elmeno.vo.news.Article

class ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel(
        private val repository: NewsRepository) : ViewModel() {

    /**
     * Always returns this view model with the supplied repository, ignoring modelClass.
     */
    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel(repository) as T
        }
    }

    private val queryCategoryArticle = MutableLiveData<QueryCategoryArticle>()
    private val categoryOfTodayNews : LiveData<TodayNewsCategoryEntity> = Transformations.switchMap(queryCategoryArticle){
        queryCategoryArticle->
        repository.loadTodayCategoryArticle(queryCategoryArticle)
    }
    val articles :LiveData<List<Article>> = Transformations.switchMap(categoryOfTodayNews){
        category->
        loadArticlesForCategory(category)
    }

    /**
     * Yields the repository's articles for the entity's id list. It falls back to
     * AbsentLiveData.create() if the entity, its articleList or categoryOfTodayNews.value is null.
     * Note that the language is taken from categoryOfTodayNews.value, not from the parameter.
     */
    private fun loadArticlesForCategory(category: TodayNewsCategoryEntity?):LiveData<List<Article>>{
        if(category!=null) {
            category.articleList?.let {idList->
                categoryOfTodayNews.value?.let { current ->
                    // article ids are looked up with the category's language as prefix
                    val prefixedIds = ArrayList<String>()
                    idList.forEach {
                        // For language fr and ids 7 and 8, the list becomes fr-7 and fr-8. No ids
                        // gives an empty list that is still sent.
                        prefixedIds.add("${current.language}-$it")
                    }
                    return repository.getArticlesByIds(prefixedIds)
                }
            }
            return AbsentLiveData.create()
        }else{
            return AbsentLiveData.create()
        }
    }

    fun refresh() {
        // Reassigning the current query makes LiveData notify even though the value is equal,
        // which re-runs the repository lookups.
        queryCategoryArticle.value = queryCategoryArticle.value
    }

    fun setQueryCategoryArticle(queryCategoryArticle: QueryCategoryArticle) {
        // Skips equal queries so that repeated calls with the same query cause no reload.
        if (this.queryCategoryArticle.value == queryCategoryArticle){
            return
        }
        this.queryCategoryArticle.value = queryCategoryArticle
    }
}

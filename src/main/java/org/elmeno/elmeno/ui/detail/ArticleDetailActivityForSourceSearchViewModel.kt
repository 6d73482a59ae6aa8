/*
 * Holds two independent lookups. A category query's repository Resource is exposed as
 * searchResults, and an article id is resolved to one Article through article. Each input is a
 * MutableLiveData behind a switchMap, so setting it swaps the observed repository source. Neither
 * setter checks for equality, so repeating a value reloads.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.article.cache.TodayNewsCategoryEntity
import app.model.Resource
import app.repo.NewsRepository
import org.elmeno.elmeno.ui.news.QueryCategory
import org.elmeno.elmeno.vo.news.Article

class ArticleDetailActivityForSourceSearchViewModel(
        private val repository: NewsRepository) : ViewModel() {

    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ArticleDetailActivityForSourceSearchViewModel(repository) as T
        }
    }

    private val queryCategory = MutableLiveData<QueryCategory>()

    val searchResults: LiveData<Resource<TodayNewsCategoryEntity>?> = Transformations.switchMap(queryCategory) {
        // A null query, which refresh sends before any setQueryCategory, returns null. switchMap
        // then detaches the old source and attaches none, so searchResults stops updating.
        queryCategory -> if (queryCategory == null) {
            null
        } else {
            repository.loadTodayNewsCategory(queryCategory)
        }
    }

    private val articleId = MutableLiveData<String>()
    val article: LiveData<Article> = Transformations.switchMap(articleId){
        id->repository.getArticleById(id)
    }


    fun refresh(){
        queryCategory.value = queryCategory.value
    }

    fun reload() {
        // Only re-sends the current category query; article is left untouched.
        refresh()
    }

    fun setArticleId(id:String){
        articleId.value = id
    }

    fun setQueryCategory(queryCategory: QueryCategory) {
        this.queryCategory.value = queryCategory
    }
}

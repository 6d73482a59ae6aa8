/*
 * Passes a list of article ids straight to the repository and returns its LiveData of articles. It
 * keeps no state, so every loadArticles call goes to the repository again, and the caller must
 * observe each result.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repo.NewsRepository
import org.elmeno.elmeno.vo.news.Article

class ArticleDetailActivityForSourceOthersViewModel(
        private val repository: NewsRepository) : ViewModel() {

    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ArticleDetailActivityForSourceOthersViewModel(repository) as T
        }
    }


    fun loadArticles(ids: List<String>): LiveData<List<Article>> = repository.getArticlesByIds(ids)
}

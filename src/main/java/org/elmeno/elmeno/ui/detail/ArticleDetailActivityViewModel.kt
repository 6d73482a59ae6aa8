/*
 * Backs an article detail screen in three parts. A QueryArticle loads the article detail as a
 * Resource, and a separate id list loads related articles. Two methods write bookmark and state
 * flags back through the repository. The reads are switchMap chains that run only while observed,
 * and the writes are direct repository calls that return nothing to the caller.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.article.cache.ArticleDetailEntity
import app.model.Resource
import app.repo.NewsRepository
import org.elmeno.elmeno.ui.news.QueryArticle
import org.elmeno.elmeno.util.extention.AbsentLiveData
import org.elmeno.elmeno.vo.news.Article

class ArticleDetailActivityViewModel(
        private val repository: NewsRepository) : ViewModel() {

    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ArticleDetailActivityViewModel(repository) as T
        }
    }

    private val queryArticle = MutableLiveData<QueryArticle>()


    /**
     * A null query, as refresh sends before setQueryArticle, attaches no source. In that case
     * articleResult keeps whatever it last held.
     */
    val articleResult : LiveData<Resource<ArticleDetailEntity>?> = Transformations.switchMap(queryArticle){ q->if (q==null){null} else{ repository.loadArticleDetail(q) } }

    private val relatedArticleIds = MutableLiveData<List<String>>()
    val relatedArticles : LiveData<List<Article>> = Transformations.switchMap(relatedArticleIds){
        // An empty id list skips the repository and yields AbsentLiveData.create() instead.
        ids ->if(ids.isEmpty()){AbsentLiveData.create()}else{
        repository.getArticlesByIds(ids)
    }
    }


    fun refresh(){
        // Re-sending the same query makes switchMap call loadArticleDetail again.
        queryArticle.value = queryArticle.value
    }

    fun setQueryArticle(queryArticle: QueryArticle){
        this.queryArticle.value = queryArticle
    }

    fun setRelatedArticleIds(relatedArticleIdList: List<String>) {
        this.relatedArticleIds.value = relatedArticleIdList
    }

    fun updateBookmarkStatus(id:String, isBookmark:Boolean, bookmarkDate:String){
        // Only the bookmark fields are passed. Whatever the repository returns is not handed back
        // here.
        repository.updateBookmarkFlagAsync(id, isBookmark, bookmarkDate)
    }

    /**
     * Passing isRead and isCached by name keeps the two booleans from being swapped, whatever
     * order the repository declares them in.
     */
    fun updateArticleFlags(id:String, isBookmark:Boolean, bookmarkDate:String, isCached:Boolean,isRead:Boolean){
        // Writes the cached and read flags along with the bookmark fields.
        repository.updateBookmark(id, isBookmark, bookmarkDate, isRead = isRead, isCached = isCached)
    }
}

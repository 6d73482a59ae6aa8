/*
 * Holds the bookmark screen's state: a paged list of bookmarked articles with date section rows,
 * the bookmark count, and a flag that signals a finished bulk bookmark update. The paged list is
 * rebuilt through switchMap each time refresh() sets refreshTrigger, and each build reads all
 * bookmarks again through loadArticles. The count and bulk-update methods run in coroutines
 * launched from CoroutineViewModel. They publish into numOfAllBookmarks or bookmarkFlagUpdated,
 * which callers observe through the getters.
 */
package org.elmeno.elmeno.ui.mymh.bookmark

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import app.repo.NewsRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.elmeno.elmeno.util.extention.CoroutineViewModel
import org.elmeno.elmeno.util.extention.PagedListDataSource
import org.elmeno.elmeno.vo.news.Article

class BookmarkViewModel(
    private val repository: NewsRepository
) : CoroutineViewModel() {

    companion object {
        /**
         * Reads every bookmark on the paging thread, then pages that list in memory. It loads
         * 6 at first, 6 per page, and fetches more when within 6 items of the end. Placeholders
         * make the list span all bookmarks, with nulls for rows not yet loaded. The trigger value
         * is ignored.
         */
        private fun buildPagedList(
            model: BookmarkViewModel,
            dummyTrigger: Boolean?
        ) = LivePagedListBuilder(
            PagedListDataSource { model.loadArticles() },
            PagedList.Config.Builder()
                .setPageSize(6)
                .setInitialLoadSizeHint(6)
                .setPrefetchDistance(6)
                .setEnablePlaceholders(true)
                .build()
        ).build()
    }

    /**
     * The trigger starts with no value, so pagedBookmarks emits nothing until refresh() is first
     * called. Setting it to null still counts as a change.
     */
    private val refreshTrigger = MutableLiveData<Boolean?>()

    /**
     * Each trigger builds a fresh LivePagedListBuilder, and switchMap stops following the previous
     * list.
     */
    private val pagedBookmarks: LiveData<PagedList<Article>?> =
        Transformations.switchMap(refreshTrigger) { dummyTrigger ->
            buildPagedList(
                this,
                dummyTrigger
            )
        }

    private val numOfAllBookmarks = MutableLiveData<Int>()

    private val bookmarkFlagUpdated = MutableLiveData<Boolean>()

    /**
     * 获取全部收藏夹中的文章
     */
    private fun loadArticles(): List<Article> {
        val articles = mutableListOf<Article>()
        repository.loadBookmarksBlocking().forEach {
            // A section row opens each bookmark date.
            if (articles.lastOrNull()?.bookmarkDate != it.bookmarkDate) articles.add(it.createBookmarkSection(it.bookmarkDate))
            articles.add(it)
        }
        return articles
    }

    fun getBookmarkCount(): MutableLiveData<Int> {
        return numOfAllBookmarks
    }

    fun getPagedBookmarks(): LiveData<PagedList<Article>?> {
        return pagedBookmarks
    }

    fun getNumOfAllBookmarks(): Job {
        return launch {
            getBookmarkCount().value = repository.getNumOfAllBookmarks()
        }
    }

    fun getNumOfAllBookmarksNDaysAgo(dateString: String, bookmarkFlag: Boolean): Job {
        return launch {
            // This writes to the same numOfAllBookmarks as getNumOfAllBookmarks, so whichever
            // coroutine finishes last sets the visible count.
            getBookmarkCount().value =
                repository.getNumOfAllBookmarksNDaysAgo(dateString)
        }
    }

    fun getBookmarkFlagUpdated(): MutableLiveData<Boolean> {
        return bookmarkFlagUpdated
    }

    // 以当前值重新触发，使分页列表重新构建
    fun refresh() {
        refreshTrigger.value = refreshTrigger.value
    }

    fun updateBookmarkFlagOfAll(newBookmarkFlag: Boolean, bookmarkDate: String): Job {
        return launch {
            repository.updateBookmarkFlagOfAll(newBookmarkFlag, bookmarkDate)
            // The flag is set only after the repository call returns. It is set to true every
            // time, and each set still notifies observers.
            getBookmarkFlagUpdated().value = true
        }
    }

    fun updateBookmarkFlagOfAllNDaysAgo(
        bookmarkDate: String, newBookmarkDate: String, newBookmarkFlag: Boolean
    ): Job {
        return launch {
            repository.updateBookmarkFlagOfAllNDaysAgo(
                bookmarkDate, newBookmarkDate, newBookmarkFlag
            )
            getBookmarkFlagUpdated().value = true
        }
    }

    fun updateBookmarkFlag(id: String, newBookmarkFlag: Boolean, bookmarkDate: String) {
        // Unlike the bulk updates, this posts nothing to bookmarkFlagUpdated and returns no Job.
        repository.updateBookmarkFlagAsync(id, newBookmarkFlag, bookmarkDate)
    }

    class Factory(
        private val repository: NewsRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BookmarkViewModel(repository) as T
        }
    }
}

/*
 * Each load method builds an anonymous ListResource whose createCall fetches from NewsApi2,
 * saveCallResult writes the body into NewsDb and loadFromDb gives the LiveData of stored rows, and
 * returns its getResult(). The ForSaving methods instead call NewsApi synchronously on
 * Dispatchers.IO and report a SavingResult. loadFromDb and clearCategory look rows up by
 * "<language name>-<id>" keys, which the save paths must produce alike. Bookmark writes go through
 * MainExecutors.serialExecutor, which loadBookmarksBlocking also uses, and getInstance holds one
 * shared repository.
 */
package app.repo

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import app.article.cache.ArticleDetailEntity
import app.article.cache.CategoryEntity
import app.article.cache.OtherCategoryEntity
import app.article.cache.TodayNewsCategoryEntity
import app.dao.ArticleDao
import app.model.Resource
import app.model.SearchEngine
import app.network.NewsApi
import app.network.NewsApi2
import app.threading.MainExecutors
import app.ui.util.toFullUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.elmeno.elmeno.db.NewsDb
import org.elmeno.elmeno.ui.news.QueryArticle
import org.elmeno.elmeno.ui.news.QueryCategory
import org.elmeno.elmeno.ui.news.QueryCategoryArticle
import org.elmeno.elmeno.vo.news.Article
import org.elmeno.elmeno.vo.news.Categories
import org.elmeno.elmeno.vo.news.Category
import org.elmeno.elmeno.vo.news.CategoryOfHot
import org.elmeno.elmeno.vo.news.CategoryOfOthers
import org.elmeno.elmeno.vo.news.CategoryOfTodayNews
import org.elmeno.elmeno.vo.news.DetailArticle

/**
 * Categories, article lists, details and bookmarks: served from NewsDb, refreshed from NewsApi2.
 * Lists are fetched on every load (the HTTP cache turns an unchanged one into a 304); a detail
 * only while it is not stored.
 */
class NewsRepository(
    private val db: NewsDb,
    private val newsApi2: NewsApi2,
    private val newsApi: NewsApi
) {
    /** Result of a download for offline reading; error is empty on success. */
    class SavingResult(val error: String, val categoryOfTodayNews: TodayNewsCategoryEntity? = null)

    /**
     * Base of every loader here: shouldFetch answers true whatever is stored, and onFetchFailed
     * adds no handling of its own.
     */
    private abstract inner class ListResource<T, R> : NetworkBoundResource<T, R>() {
        override fun shouldFetch(data: T?) = true
        override fun onFetchFailed() {}
    }

    fun loadCategories(language: SearchEngine): LiveData<Resource<CategoryEntity>> =
        object : ListResource<CategoryEntity, Categories>() {
            // Items and the language's category row are written in one transaction, so neither is
            // stored without the other; each item is tagged with the language first, and a null
            // category list inserts no items but the row is still written.
            override fun saveCallResult(item: Categories) = db.runInTransaction {
                db.getCategoryItemDao().insertAll(item.categories?.onEach { it.language = language.name } ?: emptyList())
                db.getCategoryDao().insert(item.toNewsCategories(language.name))
            }
            // Observed by language name, the same value passed to toNewsCategories when saving.
            override fun loadFromDb() = db.getCategoryDao().observeByLanguage(language.name)
            // This feed's address is pcUrl joined directly with categoriesPath, not built through
            // siteUrl like the other feeds.
            override fun createCall() = newsApi2.getCategories(language.pcUrl + language.categoriesPath)
        }.getResult()

    fun getCategoriesLive(language: String, ids: List<String>): LiveData<List<Category>> =
        db.getCategoryItemDao().observeByIds(language, ids)

    fun getCountByLanguage(language: SearchEngine): LiveData<Int> =
        db.getCategoryDao().countByLanguage(language.name)

    /** q.category.categoryUrl is the day's list; q.id the key of its row ("<lang>-<millis>"). */
    fun loadTodayNewsCategory(q: QueryCategory): LiveData<Resource<TodayNewsCategoryEntity>> =
        object : ListResource<TodayNewsCategoryEntity, CategoryOfTodayNews>() {
            // Shares saveTodayNews with getCategoryForSaving, so both paths store a day and its
            // articles the same way.
            override fun saveCallResult(item: CategoryOfTodayNews) {
                saveTodayNews(q.language, item)
            }
            // Looked up by q.id; the day must be stored under that same key for this LiveData to
            // show it.
            override fun loadFromDb() = db.getTodayNewsDao().observeById(q.id)
            override fun createCall() = newsApi2.getTodayNews(q.language.siteUrl(q.category.categoryUrl))
        }.getResult()

    fun loadOthersCategory(q: QueryCategory): LiveData<Resource<OtherCategoryEntity>> =
        object : ListResource<OtherCategoryEntity, CategoryOfOthers>() {
            // Articles first, then the category row, in one transaction; saveArticles keeps the
            // marks already stored for these ids.
            override fun saveCallResult(item: CategoryOfOthers) = db.runInTransaction {
                saveArticles(q.language, item.articles)
                db.getOtherCategoryDao().insert(item.toCategoryInfo(q.language))
            }
            // The key has the form "<language name>-<categoryId>", e.g. "en-12" for categoryId 12
            // in language "en"; loadHotCategory uses the same form, so both kinds share
            // category_of_others.
            override fun loadFromDb() = db.getOtherCategoryDao().observeById("${q.language.name}-${q.category.categoryId}")
            override fun createCall() = newsApi2.getOtherCategories(q.language.siteUrl(q.category.categoryUrl))
        }.getResult()

    fun loadHotCategory(q: QueryCategory): LiveData<Resource<OtherCategoryEntity>> =
        object : ListResource<OtherCategoryEntity, CategoryOfHot>() {
            override fun saveCallResult(item: CategoryOfHot) = db.runInTransaction {
                saveArticles(q.language, item.articles)
                db.getOtherCategoryDao().insert(item.toCategoryInfo(q.language, q.category))
            }
            override fun loadFromDb() = db.getOtherCategoryDao().observeById("${q.language.name}-${q.category.categoryId}")
            override fun createCall() = newsApi2.getHotCategory(q.language.siteUrl(q.category.categoryUrl))
        }.getResult()

    fun loadArticleDetail(q: QueryArticle): LiveData<Resource<ArticleDetailEntity>> =
        object : ListResource<ArticleDetailEntity, DetailArticle>() {
            // A stored detail is served as is; only a missing one is fetched, overriding the
            // fetch-always rule of ListResource.
            override fun shouldFetch(data: ArticleDetailEntity?) = data == null
            override fun saveCallResult(item: DetailArticle) = saveDetail(q.language, item)
            // language.code returns name, so this key matches the "<name>-<id>" keys used
            // elsewhere.
            override fun loadFromDb() = db.getDetailArticleDao().observeById("${q.language.code}-${q.article.articleId}")
            override fun createCall() = newsApi2.getDetailArticle(q.language.siteUrl(q.article.articleUrl))
        }.getResult()

    /**
     * Only observes the stored row by q.id; nothing is fetched here.
     */
    fun loadCategoryArticle(q: QueryCategoryArticle): LiveData<OtherCategoryEntity> =
        db.getOtherCategoryDao().observeById(q.id)

    fun loadTodayCategoryArticle(q: QueryCategoryArticle): LiveData<TodayNewsCategoryEntity> =
        db.getTodayNewsDao().observeById(q.id)

    fun getArticlesByIds(ids: List<String>): LiveData<List<Article>> =
        db.getArticleDao().rawQueryLive(ArticleDao.byIds(ids))

    fun queryArticlesByIds(ids: List<String>): DataSource.Factory<Int, Article> =
        db.getArticleDao().rawQueryPaged(ArticleDao.byIds(ids))

    fun getArticleById(id: String): LiveData<Article> = db.getArticleDao().findLiveById(id)

    /**
     * Returns at once; the write runs later on the serial executor, with the flag stored as 1 or
     * 0.
     */
    fun updateBookmarkFlagAsync(id: String, isBookmark: Boolean, bookmarkDate: String) =
        MainExecutors.serialExecutor.execute {
            db.getArticleDao().updateBookmark(id, if (isBookmark) 1 else 0, bookmarkDate)
        }

    /**
     * Sets bookmark, read and cached flags in one statement, each as 1 or 0; the DAO takes cached
     * before read, unlike this method's parameters.
     */
    fun updateBookmark(id: String, isBookmark: Boolean, bookmarkDate: String, isRead: Boolean, isCached: Boolean) =
        MainExecutors.serialExecutor.execute {
            db.getArticleDao().updateBookmarkAndCache(id, if (isBookmark) 1 else 0, bookmarkDate,
                if (isCached) 1 else 0, if (isRead) 1 else 0)
        }

    /**
     * Blocks the caller until the bookmarked articles are read, newest bookmark first. The read
     * runs on the serial executor, after the bookmark updates asked for before it.
     */
    fun loadBookmarksBlocking(): List<Article> =
        runBlocking(MainExecutors.serialExecutor.asCoroutineDispatcher()) { db.getArticleDao().getBookmarked() }

    /**
     * Runs the count on Dispatchers.IO through io, suspending the caller instead of blocking it.
     */
    suspend fun getNumOfAllBookmarks(): Int = io { db.getArticleDao().countBookmarked() }

    suspend fun getNumOfAllBookmarksNDaysAgo(date: String): Int =
        io { db.getArticleDao().countBookmarkedBefore(date) }

    suspend fun updateBookmarkFlagOfAll(isBookmark: Boolean, bookmarkDate: String) =
        io { db.getArticleDao().updateAllBookmarks(if (isBookmark) 1 else 0, bookmarkDate) }

    suspend fun updateBookmarkFlagOfAllNDaysAgo(date: String, newBookmarkDate: String, isBookmark: Boolean) =
        io { db.getArticleDao().updateBookmarkDates(date, newBookmarkDate, if (isBookmark) 1 else 0) }

    suspend fun saveArticlesForOldBookmarks(list: List<Article>) = io { db.getArticleDao().insertAll(list) }

    suspend fun getArticleListForSaving(ids: List<String>): List<Article>? =
        io { db.getArticleDao().rawQueryList(ArticleDao.byIds(ids)) }

    /** Downloads and stores the day's list at url. */
    suspend fun getCategoryForSaving(language: SearchEngine, url: String): SavingResult? = io {
        // execute() makes the call synchronously, which io keeps off the main thread; a successful
        // response stores the day and returns it in the result, any other becomes an error result
        // from fetch.
        fetch(newsApi.getTodayNews(language.siteUrl(url)).execute()) { SavingResult("", saveTodayNews(language, it)) }
    }

    /** Downloads and stores the detail at url. */
    suspend fun getArticleDetailForSaving(language: SearchEngine, url: String): SavingResult? = io {
        // Same path as getCategoryForSaving, but the result carries no entity.
        fetch(newsApi.getDetailArticle(language.siteUrl(url)).execute()) { saveDetail(language, it); SavingResult("") }
    }

    /** Drops a stored day and its articles, except the bookmarked ones. */
    suspend fun clearCategory(language: SearchEngine, c: TodayNewsCategoryEntity, cateId: String) = io {
        // Article keys are "<language name>-<entry>", e.g. "en-42" for entry 42; a day without an
        // article list yields no ids, so only its own row is removed.
        val ids = c.articleList.orEmpty().map { "${language.name}-$it" }
        db.runInTransaction {
            // Read inside the transaction so the bookmark check and the deletes see the same data.
            val bookmarked = db.getArticleDao().findStatesByIds(ids).filter { it.isBookmarked }.map { it.id }
            // Set difference: for ids en-1 and en-2 with en-2 bookmarked, only en-1 is deleted.
            db.getArticleDao().deleteByIds(ids - bookmarked.toSet())
            db.getTodayNewsDao().deleteById(c.key)
        }
    }

    suspend fun getCategoriesForClearing(language: SearchEngine, cateId: String): List<TodayNewsCategoryEntity> =
        io { db.getTodayNewsDao().findOlderInLanguage(language.name, cateId) }

    suspend fun getCategoryForClearing(language: SearchEngine, cateId: String): List<TodayNewsCategoryEntity> =
        io { db.getTodayNewsDao().findByLanguageAndId(language.name, cateId) }

    /** The mp3 address of a radio article, or "" when it cannot be read. */
    suspend fun getRadioArticleMp3Url(xmlUrl: String): String = io {
        // runCatching turns an exception from the call into null, and a missing body or mp3
        // address also falls back to "".
        runCatching { newsApi.getRadioArticle(xmlUrl).execute().body()?.articleMp3Url }.getOrNull() ?: ""
    }

    /**
     * Runs block on the IO dispatcher and resumes the caller with its value; the blocking Room and
     * Retrofit calls here go through it.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /** A feed's path on the language's own app site; the APIs' base host serves one language only. */
    private fun SearchEngine.siteUrl(url: String) = url.toFullUrl(pcUrl)

    /**
     * save runs only for a 2xx response with a body; otherwise the error text comes from code and
     * message, e.g. a 404 with message "Not Found" gives "ERROR: 404" and "Not Found" on two
     * lines.
     */
    private fun <T> fetch(response: retrofit2.Response<T>, save: (T) -> SavingResult): SavingResult {
        val body = response.body()
        return if (response.isSuccessful && body != null) save(body)
        else SavingResult("ERROR: ${response.code()}\n${response.message()}")
    }

    private fun saveTodayNews(language: SearchEngine, item: CategoryOfTodayNews): TodayNewsCategoryEntity? {
        // Converted before the transaction; a null entity still lets the articles be saved, and
        // null is returned.
        val entity = item.toDomainModel(language)
        db.runInTransaction {
            saveArticles(language, item.articles)
            entity?.let { db.getTodayNewsDao().insert(it) }
        }
        return entity
    }

    private fun saveDetail(language: SearchEngine, item: DetailArticle) {
        val detail = item.toArticle(language)
        db.runInTransaction {
            // Detail row and the article's cached flag change in one transaction, so neither is
            // stored without the other.
            db.getDetailArticleDao().insert(detail)
            db.getArticleDao().updateCached(detail.key, 1)
        }
    }

    /** Stores articles under the language, keeping their read, bookmark and cache marks. */
    private fun saveArticles(language: SearchEngine, articles: List<Article>?) {
        // Tags each article with the language; a null list returns without touching the database.
        val list = articles?.onEach { it.language = language.name } ?: return
        // One lookup of the stored marks for all incoming ids, indexed by id for the loop below.
        val states = db.getArticleDao().findStatesByIds(list.map { it.id }).associateBy { it.id }
        list.forEach { a ->
            states[a.id]?.let {
                a.isRead = it.isRead
                a.isBookmarked = it.isBookmarked
                a.bookmarkDate = it.bookmarkDate
                a.isCached = it.isCached
            }
        }
        db.getArticleDao().insertAll(list)
    }

    companion object {
        @Volatile
        private var instance: NewsRepository? = null

        fun getInstance(): NewsRepository = instance ?: synchronized(this) {
            instance ?: NewsRepository(NewsDb.getDatabase(false), NewsApi2.getInstance(), NewsApi.getInstance())
                .also { instance = it }
        }
    }
}

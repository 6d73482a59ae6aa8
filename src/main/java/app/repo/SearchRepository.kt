package app.repo

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import app.media.ArticleHtmlParser
import app.network.SearchApi
import app.threading.MainExecutors
import model.SearchItemEntity
import model.SearchResponse
import org.elmeno.elmeno.db.SearchDb
import org.elmeno.elmeno.repo.MhBoundaryCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchRepository(
    private val db: SearchDb,
    private val searchApi: SearchApi,
    private val pageSize: Int
) {
    companion object {
        /**
         * Volatile so a thread that skips the lock still sees the fully built instance another
         * thread assigned.
         */
        @Volatile
        private var instance: SearchRepository? = null

        /**
         * pageSize is only used when the instance is first created.
         */
        fun getOrCreate(pageSize: Int): SearchRepository = instance ?: synchronized(this) {
            // Checked again inside the lock so two callers racing past the first check create only
            // one repository.
            instance ?: SearchRepository(
                SearchDb.getDatabase(false),
                SearchApi.create(),
                pageSize
            ).also {
                instance = it
            }
        }
    }

    // clear all rows from the db
    fun clear() =
        MainExecutors.serialExecutor.execute {
            db.searchDao.clear()
        }

    fun search(initUrl: String): Listing<SearchItemEntity> {
        // create a boundary callback which will observe when the user reaches to the edges of the list and update the database with extra data.
        val boundaryCallback = MhBoundaryCallback(
            initUrl,
            pageSize,
            searchApi,
            this::insertResultIntoDb // when new pages are loaded to db
        )
        // Starts with no value, so the switchMap does not fetch until refresh() sets it. Every set
        // dispatches, even when the value is null again.
        val refreshTrigger = MutableLiveData<Unit?>()
        // LivePagedList built from the DAO's data source
        val builder = LivePagedListBuilder(db.searchDao.loadPaged(), pageSize)
            .setBoundaryCallback(boundaryCallback)
        // Each refresh starts a new first-page fetch, and switchMap stops forwarding states from
        // the previous one.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            fetchSearchResults(initUrl)
        }

        return Listing(
            pagedList = builder.build(),
            networkState = boundaryCallback.networkState, // stream of requests and their statuses when loading pages into the DB
            refreshState = refreshState, // reflects states of first page requests when the user explicitly refreshes
            refresh = { refreshTrigger.value = null },
            retry = { boundaryCallback.requestHelper.retryAllFailed() }
        )
    }

    fun updateRecord(id: String, isRead: Int) =
        MainExecutors.serialExecutor.execute {
            db.searchDao.updateRecord(id, isRead)
        }

    private fun insertResultIntoDb(body: SearchResponse?) {
        body?.let { res ->
            db.runInTransaction {
                // Row ids continue after the existing rows to keep list order. With 20 rows
                // cached, a page of 3 gets rowIds 20, 21 and 22. The count is read inside the
                // transaction so it matches the rows being appended to.
                val count = db.searchDao.count()
                val es = ArrayList<SearchItemEntity>().apply {
                    res.toEntities().forEachIndexed { index, e ->
                        e.rowId = count + index
                        add(e)
                    }
                }
                // The page's stats are saved only when it produced entities. Otherwise an empty
                // string is saved instead.
                if (es.isNotEmpty()) {
                    db.searchDao.insert(es)
                    ArticleHtmlParser.saveSearchResult(body.spResultsStats)
                } else
                    ArticleHtmlParser.saveSearchResult("")
            }
        }
    }

    /**
     * Reloads the first page from the network, replacing the cached rows on success.
     * On failure the rows in the db are kept.
     */
    @MainThread
    private fun fetchSearchResults(query: String): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        // Set before the request is enqueued so observers see RUNNING first. This uses setValue,
        // which requires the main thread.
        networkState.value = NetworkState.running()
        searchApi.search(query)
            .enqueue(object : Callback<SearchResponse> {
                override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                    networkState.value = NetworkState.error(t.message)
                }

                override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                    // An HTTP error keeps the cached rows and is reported as an error.
                    if (!response.isSuccessful) {
                        networkState.postValue(NetworkState.error(response.message()))
                        return
                    }
                    // Database work is moved off the callback thread, so the state is published
                    // with postValue rather than setValue.
                    MainExecutors.serialExecutor.execute {
                        db.runInTransaction {
                            // Clearing and inserting share one transaction, so readers never
                            // observe the emptied table on its own.
                            db.searchDao.clear()
                            insertResultIntoDb(response.body())
                        }
                        networkState.postValue(NetworkState.success())
                    }
                }
            })
        return networkState
    }
}

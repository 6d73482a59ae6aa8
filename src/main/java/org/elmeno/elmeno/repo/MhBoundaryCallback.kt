/*
 * Paging boundary callback that fills the search list from the network. When the database-backed
 * list has no items it requests initUrl. When the last loaded item carries a next-page URL it
 * requests that page. PagingRequestHelper keeps at most one request of each type in flight and
 * reports its status through networkState. Successful bodies go to handleResponse on the serial
 * executor, and only then is the request marked finished, so a new request of the same type can
 * start.
 */
package org.elmeno.elmeno.repo

import androidx.annotation.MainThread
import androidx.paging.PagedList
import androidx.paging.PagingRequestHelper
import app.adapter.statusLiveData
import app.media.AppLogger
import app.network.SearchApi
import app.threading.MainExecutors
import model.SearchItemEntity
import model.SearchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MhBoundaryCallback (
    private val initUrl: String,
    searchSize: Int,
    private val searchApi: SearchApi,
    private val handleResponse: (SearchResponse?) -> Unit
) : PagedList.BoundaryCallback<SearchItemEntity>() {

    /**
     * PagingRequestHelper uses this executor to re-run failed requests when a retry is triggered.
     */
    val requestHelper = PagingRequestHelper(MainExecutors.serialExecutor)
    val networkState = requestHelper.statusLiveData()

    private fun processResponse(response: Response<SearchResponse>,
                                callback: PagingRequestHelper.Request.Callback) {
        // The body is handled on the serial executor, not Retrofit's callback thread, so
        // handleResponse calls run one at a time.
        MainExecutors.serialExecutor.execute {
            handleResponse(response.body())
            // Marked successful only after handleResponse returns, so the request counts as
            // running until its body is handled and runIfNotRunning blocks a duplicate fetch.
            callback.recordSuccess()
        }
    }

    private fun createCallback (callback: PagingRequestHelper.Request.Callback) : Callback<SearchResponse> {
        return object : Callback<SearchResponse> {
            /**
             * Non-2xx responses also arrive here. They are recorded as failures, so networkState
             * shows the error and retry asks for the page again.
             */
            override fun onResponse(call: Call<SearchResponse>?,
                                    response: Response<SearchResponse>) {
                if (response.isSuccessful) processResponse(response, callback)
                else callback.recordFailure(HttpException(response))
            }

            /**
             * Reached for I/O errors and when the request could not be sent or parsed; there is no
             * response here.
             */
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                callback.recordFailure(t)
            }
        }
    }

    @MainThread
    override fun onZeroItemsLoaded() {
        // runIfNotRunning ignores this call while an INITIAL request is in flight, so repeated
        // empty-list signals start only one fetch.
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL) { callback ->
            searchApi.search(initUrl)
                .enqueue(createCallback(callback))
        }
    }

    /**
     * When all items in a page is loaded from the database, boundary callback fetches nextPage
     */
    @MainThread
    override fun onItemAtEndLoaded(itemAtEnd: SearchItemEntity) {
        AppLogger.log("PROCESS: onItemAtEndLoaded() -> [" + itemAtEnd.rowId + " - " + itemAtEnd.nextPage + "]")

        // An item without a next-page URL is treated as the last page, so no further request is
        // made.
        if (itemAtEnd.nextPage.isNotEmpty()) {
            requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER) { callback ->
                searchApi.search(itemAtEnd.nextPage)
                    .enqueue(createCallback(callback))
            }
        }
    }

    /**
     * Left empty: pages are only ever appended, never loaded ahead of the first item.
     */
    @MainThread
    override fun onItemAtFrontLoaded(itemAtFront: SearchItemEntity) {
    }
}

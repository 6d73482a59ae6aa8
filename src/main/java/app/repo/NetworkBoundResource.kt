package app.repo

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.model.Resource
import app.network.ApiEmptyResponse
import app.network.ApiErrorResponse
import app.network.ApiResponse
import app.network.ApiSuccessResponse
import app.threading.MainExecutors

/**
 * a generic class that can provide a resource backed by both the sqlite database and the network.
 */
abstract class NetworkBoundResource<ResultType, RequestType> @MainThread constructor() {
    // the final result LiveData
    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        // Loading is emitted at once, before the database delivers its first value.
        result.value = Resource.loading(null)
        val dbSource: LiveData<ResultType> = loadFromDb()
        // Only the first database value decides whether to fetch. The source is removed so later
        // emissions do not repeat the decision.
        result.addSource(dbSource) { data ->
            result.removeSource(dbSource)
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource)
            } else {
                result.addSource(dbSource) {
                    setResult(Resource.success(it))
                }
            }
        }
    }

    fun getResult(): LiveData<Resource<ResultType>> {
        return result
    }

    @MainThread
    private fun setResult(newValue: Resource<ResultType>) {
        // Identical values are skipped to avoid redundant dispatches to observers. This relies on
        // Resource equality.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        // we re-attach dbSource as a new source, it will dispatch its latest value quickly
        result.addSource(dbSource) {
            setResult(Resource.loading(it))
        }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            // Both sources are dropped so writes made while saving do not re-emit loading.
            result.removeSource(dbSource)
            when (response) {
                is ApiSuccessResponse -> {
                    // Saving runs off the main thread. addSource must run on the main thread, so
                    // the reload is posted back there.
                    MainExecutors.serialExecutor.execute {
                        saveCallResult(processResponse(response))
                        MainExecutors.mainExecutor.execute {
                            // A fresh query is used so the result reflects the just-saved rows.
                            result.addSource(loadFromDb()) { data ->
                                setResult(Resource.success(data))
                            }
                        }
                    }
                }
                is ApiEmptyResponse -> {
                    MainExecutors.mainExecutor.execute {
                        result.addSource(loadFromDb()) { data ->
                            setResult(Resource.success(data))
                        }
                    }
                }
                is ApiErrorResponse -> {
                    onFetchFailed()
                    // On error, cached data is still delivered along with the message.
                    result.addSource(dbSource) { data ->
                        setResult(Resource.error(response.errorMessage, data))
                    }
                }
            }
        }
    }

    @WorkerThread
    protected open fun processResponse(response: ApiSuccessResponse<RequestType>) = response.body

    // Called to save the result of the API response into the database.
    @WorkerThread
    protected abstract fun saveCallResult(item: RequestType)

    // Called with the data in the database to decide whether to fetch a potentially updated data from the network.
    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    // Called to get the cached data from the database.
    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    // Called to create the API call.
    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    // Called when the fetch fails.
    protected abstract fun onFetchFailed()
}

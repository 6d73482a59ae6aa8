package org.elmeno.elmeno.util.extention

import androidx.paging.DataSource
import androidx.paging.PositionalDataSource

/**
 * Pages a list held in memory. The list is read by [load] when a data source is created, which
 * the paged list builder does on its background thread.
 */
class PagedListDataSource<T : Any>(private val load: () -> List<T>) : DataSource.Factory<Int, T>() {
    override fun create(): DataSource<Int, T> = object : PositionalDataSource<T>() {
        private val list by lazy(load)

        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<T>) {
            val start = computeInitialLoadPosition(params, list.size)
            callback.onResult(list.subList(start, start + computeInitialLoadSize(params, start, list.size)), start, list.size)
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<T>) {
            callback.onResult(list.subList(params.startPosition, minOf(list.size, params.startPosition + params.loadSize)))
        }
    }
}

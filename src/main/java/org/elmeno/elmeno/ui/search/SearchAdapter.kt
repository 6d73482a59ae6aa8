/*
 * Feeds paged search results into a RecyclerView and may add one status row after the last result.
 * setNetworkState records the latest NetworkState. It also tells the RecyclerView whether that
 * status row was inserted, removed or changed. getItemCount and getItemViewType use the same
 * hasExtraRow test, so the row count and the row types stay consistent. View types are layout ids,
 * which onCreateViewHolder and onBindViewHolder map to SearchViewHolder or
 * NetworkStateItemViewHolder.
 */
package org.elmeno.elmeno.ui.search

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import app.repo.NetworkState
import model.SearchItemEntity
import org.elmeno.elmeno.R

class SearchAdapter(
    private var language: SearchEngine,
    private val callback: (Int, SearchItemEntity) -> Unit,
    private val retryCallback: () -> Unit
) : PagedListAdapter<SearchItemEntity, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    /**
     * Shared by hasExtraRow, setNetworkState and onBindViewHolder.
     */
    private var networkState: NetworkState? = null

    // An extra row at the end shows the loading or error state.
    private fun hasExtraRow() = networkState != null && networkState !=  NetworkState.running()

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        // The extra-row flag is read before and after the swap, so the change can be reported as
        // an insert, a removal or an update.
        val previousExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val newExtraRow = hasExtraRow()
        if (previousExtraRow != newExtraRow) {
            // super.getItemCount() excludes the extra row, so it is the index just past the last
            // result. For example, with 20 results, a state going from null to a failure inserts a
            // row at position 20.
            val pagedItemCount = super.getItemCount()
            if (previousExtraRow) {
                notifyItemRemoved(pagedItemCount)
            } else {
                notifyItemInserted(pagedItemCount)
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            // When the row stays but its state differs, only the last position is redrawn.
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun getItemCount(): Int = super.getItemCount() + if (hasExtraRow()) 1 else 0
    override fun getItemViewType(position: Int): Int {
        // Only the final position can be the status row. Every other position is a search result.
        return if (hasExtraRow() && position == itemCount - 1)
            R.layout.loading_state2
        else
            R.layout.item_search
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // getItem may return null for a paged placeholder, and SearchViewHolder.bind accepts
            // null.
            R.layout.item_search -> (viewHolder as SearchViewHolder).bind(language, position, getItem(position), callback)
            R.layout.loading_state2 -> (viewHolder as NetworkStateItemViewHolder).bind(language, networkState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_search -> SearchViewHolder.create(parent)
            R.layout.loading_state2 -> NetworkStateItemViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchItemEntity>() {
            override fun areItemsTheSame(oldItem: SearchItemEntity, newItem: SearchItemEntity): Boolean {
                // Results with equal spTitle count as the same item, so two results that share a
                // title are matched to each other.
                return oldItem.spTitle == newItem.spTitle
            }

            override fun areContentsTheSame(oldItem: SearchItemEntity, newItem: SearchItemEntity): Boolean {
                // The contents comparison uses the entity's equals, so any changed field, such as
                // the read flag, redraws the row.
                return oldItem == newItem
            }

        }
    }
}

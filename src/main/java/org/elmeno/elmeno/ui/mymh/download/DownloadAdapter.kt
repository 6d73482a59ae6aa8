/*
 * Shows paged download records as RecyclerView rows: each row is built by
 * DownloadViewHolder.create and filled with its record, position, language and action listener. A
 * diff callback lets the list work out which rows changed.
 */
package org.elmeno.elmeno.ui.mymh.download

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadEntity
import app.model.SearchEngine

class DownloadAdapter(private var language: SearchEngine, private val downloadCallback: DownloadFragment.DownloadActionListener) : PagedListAdapter<DownloadEntity, RecyclerView.ViewHolder>(diffCallback) {
    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<DownloadEntity>() {
            override fun areItemsTheSame(oldItem: DownloadEntity, newItem: DownloadEntity): Boolean {
                // Rows are matched by fileUrlHash, so two records with the same hash count as one
                // item.
                return oldItem.fileUrlHash == newItem.fileUrlHash
            }

            override fun areContentsTheSame(oldItem: DownloadEntity, newItem: DownloadEntity): Boolean {
                // Any field difference by the entity's equals makes the row rebind.
                return oldItem == newItem
            }
        }
    }

    /**
     * getItem may return null for a placeholder, and that value is passed on unchanged.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as DownloadViewHolder).bind(language, position, getItem(position), downloadCallback)
    }

    /**
     * viewType is ignored, so every row is a DownloadViewHolder and the cast in onBindViewHolder
     * holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            DownloadViewHolder.create(parent)

}

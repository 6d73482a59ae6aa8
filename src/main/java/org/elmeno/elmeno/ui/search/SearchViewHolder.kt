/*
 * Binds one search result to its row views and sends row clicks to a callback. The companion's
 * create inflates the binding, and the adapter then calls bind for each position.
 */
package org.elmeno.elmeno.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.AppLogger
import app.model.SearchEngine
import app.ui.util.setHtmlText
import model.SearchItemEntity
import org.elmeno.elmeno.databinding.ItemSearchBinding

class SearchViewHolder(val binding: ItemSearchBinding)
    : RecyclerView.ViewHolder(binding.root) {
    /**
     * Holds the most recent item passed to bind, which can be null.
     */
    private var item: SearchItemEntity? = null

    fun bind(language: SearchEngine, position: Int, item: SearchItemEntity?, callback: (Int, SearchItemEntity) -> Unit) {
        if (item != null) {
            AppLogger.log("PROCESS_IMAGE: ${item.spTitle} -> ${item.spUrl}")
        }
        this.item = item
        // A null item leaves the views and the click listener as they were set by the previous
        // bind.
        if (item != null) {
            binding.tvTitle.setHtmlText(item.spTitle)
            // A visited result shows its title greyed.
            binding.tvTitle.isEnabled = !item.isRead
            // A null excerpt or grade is shown as empty text.
            binding.tvDescription.setHtmlText(item.spExcerpt ?: "")
            binding.tvMetaDate.text = item.spMetaDate
            binding.tvMetaGrade.text = item.spMetaGrade ?: ""
            // The click lambda captures the position and item from this bind, so the callback gets
            // the values at bind time.
            itemView.setOnClickListener { onItemClick(callback, position, item,it) }
        }
    }

    private fun onItemClick(callback: (Int, SearchItemEntity) -> Unit, position: Int, item: SearchItemEntity, view: View) {
        callback(position, item)
    }

    companion object {
        fun create(parent: ViewGroup): SearchViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val binding = ItemSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SearchViewHolder(binding)
        }
    }
}

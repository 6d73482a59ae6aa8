/*
 * Shows a paged list of Articles in three row kinds, using the layout resource id as the view
 * type. getItemViewType picks the layout from the item, and onCreateViewHolder builds the matching
 * holder. onBindViewHolder recomputes the type for the position, casts the holder to match, and
 * binds it with the current SearchEngine and click callback.
 */
package org.elmeno.elmeno.ui.news

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import org.elmeno.elmeno.R
import org.elmeno.elmeno.vo.news.Article

class NewsAdapter(
    private var language: SearchEngine,
    private val callback: (Int, Article) -> Unit
) : PagedListAdapter<Article, RecyclerView.ViewHolder>(diffCallback) {


    /**
     * Null placeholders use the common row. isFeatured is checked before isSeparator, so an item
     * with both flags gets the large-picture row.
     */
    override fun getItemViewType(position: Int) = getItem(position).let { x ->
        if (x == null) R.layout.item_news_common
        else if (x.isFeatured) R.layout.item_news_large_picture
        else if (x.isSeparator) R.layout.item_news_category
        else R.layout.item_news_common
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_news_common -> (holder as NewsCommonViewHolder).bind(language, position, getItem(position), callback)
            R.layout.item_news_category -> (holder as NewsCategoryViewHolder).bind(language, getItem(position))
            R.layout.item_news_large_picture -> (holder as NewsLargePictureViewHolder).bind(language, position, getItem(position), callback)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the three layouts throws IllegalArgumentException.
        return when (viewType) {
            R.layout.item_news_common -> NewsCommonViewHolder.create(parent)
            R.layout.item_news_large_picture -> NewsLargePictureViewHolder.create(parent)
            R.layout.item_news_category -> NewsCategoryViewHolder.create(parent)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<Article>() {
            override fun areItemsTheSame(oldItem: Article, newItem: Article): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Article, newItem: Article): Boolean =
                oldItem == newItem

            // DiffUtil calls this only for items it already matched by id. A non-null payload lets
            // RecyclerView rebind the existing holder instead of animating a swap to a new one.
            override fun getChangePayload(oldItem: Article, newItem: Article): Any? {
                return if (oldItem.id == newItem.id){
                    false
                }else{
                    null
                }

            }
        }
    }
}

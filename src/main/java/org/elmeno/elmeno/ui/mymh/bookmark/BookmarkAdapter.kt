/*
 * Maps a paged list of Article rows onto two row layouts in a RecyclerView. getItemViewType picks
 * the row kind from articleId, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * picks the bind call by holder class. Rows are diffed by articleId for identity and by equality
 * for contents.
 */
package org.elmeno.elmeno.ui.mymh.bookmark

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import org.elmeno.elmeno.vo.news.Article

/**
 * Pages Article rows of two kinds: rows whose articleId is "bookmark_time_section" become date
 * headers, and all other rows become bookmark entries.
 */
class BookmarkAdapter(
        private var language: SearchEngine,
        private val bookmarkCallback: BookmarkFragment.BookmarkCallback
) : PagedListAdapter<Article, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private const val TYPE_TIME_SECTION = 0
        private const val TYPE_ARTICLE = 1

        /**
         * Two rows with the same articleId count as the same item; if Article's equals then
         * differs, the row is rebound.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Article>() {
            override fun areItemsTheSame(oldItem: Article, newItem: Article): Boolean =
                oldItem.articleId == newItem.articleId

            override fun areContentsTheSame(oldItem: Article, newItem: Article): Boolean =
                oldItem == newItem
        }
    }

    /**
     * getItem returns null for placeholders that are not loaded yet; a null articleId never
     * matches the marker, so placeholders become entry rows.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.articleId == "bookmark_time_section")
            TYPE_TIME_SECTION else TYPE_ARTICLE
    }

    /**
     * Any other holder class binds nothing; the item passed on may still be null.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is BookmarkTimeSectionViewHolder -> {
                viewHolder.bind(language, getItem(position))
                return
            }
            is BookmarkViewHolder -> {
                viewHolder.bind(language, position, getItem(position), bookmarkCallback)
                return
            }
        }
    }

    /**
     * Every viewType other than TYPE_TIME_SECTION gets a BookmarkViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_TIME_SECTION) {
            BookmarkTimeSectionViewHolder.create(parent)
        } else {
            BookmarkViewHolder.create(parent)
        }
    }
}

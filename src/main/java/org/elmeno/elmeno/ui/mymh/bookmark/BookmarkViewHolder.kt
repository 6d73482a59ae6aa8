/*
 * Renders one bookmarked article row in a paged RecyclerView list and routes its clicks back to
 * BookmarkFragment.BookmarkCallback. create inflates the item layout, and bind then fills it for
 * each position. bind rewrites the article's two URLs against the search engine's base url, fills
 * the title and date, and installs click listeners that capture that article and position. Tapping
 * the menu icon builds a popup, retitles its entries in the chosen language, and forwards the
 * picked item id with the article id. Tapping the row forwards the position and the article id.
 */
package org.elmeno.elmeno.ui.mymh.bookmark

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import app.model.SearchEngine
import app.ui.util.getLocalizedSpannable
import app.ui.util.toFullUrl
import app.ui.util.setHtmlText

import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ItemBookmarkBinding
import org.elmeno.elmeno.vo.news.Article

class BookmarkViewHolder(val binding: ItemBookmarkBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * 当前显示的 Article
     */
    private var article: Article? = null

    /**
     * Walks every item of the inflated popup menu and retitles the four known bookmark actions
     * with text resolved for the given language. Items with other ids keep their inflated titles.
     */
    private fun localizeMenu(language: SearchEngine, popupMenu: PopupMenu) {
        val menu = popupMenu.menu
        val size = menu.size()
        for (i in 0 until size) {
            val menuItem = menu.getItem(i)
            when (menuItem.itemId) {
                R.id.menu_clear_all_bookmarks -> {
                    menuItem.title = itemView.context.getLocalizedSpannable(
                        language, R.string.menu_clear_all_bookmarks
                    )
                }

                R.id.menu_clear_all_bookmarks_1_week_ago -> {
                    menuItem.title = itemView.context.getLocalizedSpannable(
                        language, R.string.menu_clear_all_bookmarks_1_week_ago
                    )
                }

                R.id.menu_clear_all_bookmarks_3_day_ago -> {
                    menuItem.title = itemView.context.getLocalizedSpannable(
                        language, R.string.menu_clear_all_bookmarks_3_day_ago
                    )
                }

                R.id.menu_clear_the_bookmark_selected_now -> {
                    menuItem.title = itemView.context.getLocalizedSpannable(
                        language, R.string.menu_clear_the_bookmark_selected_now
                    )
                }
            }
        }
    }

    /**
     * This holder is recycled, so each call replaces the listeners from its previous bind. Clicks
     * therefore always refer to the article and position bound last.
     */
    fun bind(
        language: SearchEngine,
        position: Int,
        article: Article?,
        bookmarkCallback: BookmarkFragment.BookmarkCallback
    ) {
        // The URLs are changed on the passed Article object itself, so anything holding that same
        // reference sees the full URLs afterwards.
        article?.apply {
            // 为链接补全根地址
            articleUrl = articleUrl.toFullUrl(language.url)
            articleHtmlUrl = articleHtmlUrl.toFullUrl(language.url)
        }

        this.article = article
        // A null article, which is a paged placeholder, clears the title, date and listeners.
        if (article != null) {
            binding.tvTitle.setHtmlText(article.articleName)
            binding.tvDate.text = article.dateString
            binding.ivMenu.setOnClickListener { v ->
                showBookmarkMenu(this, language, bookmarkCallback, article, v)
            }
            itemView.setOnClickListener { v ->
                onItemClick(bookmarkCallback, position, article, v)
            }
        } else {
            binding.tvTitle.text = null
            binding.tvDate.text = null
            binding.ivMenu.setOnClickListener(null)
            itemView.setOnClickListener(null)
        }
    }

    companion object {
        fun create(parent: ViewGroup): BookmarkViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            val binding = ItemBookmarkBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
            return BookmarkViewHolder(binding)
        }

        /**
         * This lives in the companion, so the holder is passed in to reach its private
         * localizeMenu. The popup is anchored to the tapped icon with gravity 0 and styled with
         * R.style.MyPopupMenu.
         */
        private fun showBookmarkMenu(
            holder: BookmarkViewHolder,
            language: SearchEngine,
            bookmarkCallback: BookmarkFragment.BookmarkCallback,
            article: Article,
            view: View
        ) {
            val popupMenu = PopupMenu(
                view.context, view, 0,0, R.style.MyPopupMenu
            )
            popupMenu.menuInflater.inflate(R.menu.menu_bookmark, popupMenu.menu)
            holder.localizeMenu(language, popupMenu)
            popupMenu.show()
            popupMenu.setOnMenuItemClickListener { item ->
                onPopupMenuItemClick(bookmarkCallback, article, popupMenu, item)
            }
        }

        private fun onPopupMenuItemClick(
            bookmarkCallback: BookmarkFragment.BookmarkCallback,
            article: Article,
            popupMenu: PopupMenu,
            item: MenuItem
        ): Boolean {
            // The raw menu item id is passed on, and the callback decides which clear action it
            // means.
            bookmarkCallback.onMenuAction(item.itemId, article.id)
            popupMenu.dismiss()
            // Returning true marks the menu click as consumed.
            return true
        }

        private fun onItemClick(
            bookmarkCallback: BookmarkFragment.BookmarkCallback, position: Int, article: Article, view: View
        ) {
            bookmarkCallback.onItemClick(position, article.id)
        }
    }
}

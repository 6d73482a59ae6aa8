/*
 * Holds one date-header row: create inflates its layout and bind shows the article's bookmarkDate
 * as HTML text. A null article leaves the text from the holder's earlier binding.
 */
package org.elmeno.elmeno.ui.mymh.bookmark

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import app.ui.util.setHtmlText
import org.elmeno.elmeno.databinding.ItemBookmarkTimeSectionBinding
import org.elmeno.elmeno.vo.news.Article

class BookmarkTimeSectionViewHolder(
        val binding: ItemBookmarkTimeSectionBinding
): RecyclerView.ViewHolder(binding.root) {

    private var article: Article? = null

    fun bind(language: SearchEngine, article: Article?) {
        this.article = article
        article?.let {
            binding.tvTimeSection.setHtmlText(it.bookmarkDate)
        }
    }

    companion object {
        /**
         * Inflated without attaching to parent, because the RecyclerView adds the row itself.
         */
        fun create(parent: ViewGroup): BookmarkTimeSectionViewHolder {
            val binding = ItemBookmarkTimeSectionBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return BookmarkTimeSectionViewHolder(binding)
        }
    }
}

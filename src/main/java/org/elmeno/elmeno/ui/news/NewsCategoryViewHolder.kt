/*
 * Binds a category separator row by showing the article name as HTML text, with a ■ marker added
 * in front for separator items.
 */
package org.elmeno.elmeno.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import app.ui.util.setHtmlText
import org.elmeno.elmeno.databinding.ItemNewsCategoryBinding
import org.elmeno.elmeno.vo.news.Article

class NewsCategoryViewHolder(
    val binding: ItemNewsCategoryBinding
) : RecyclerView.ViewHolder(binding.root) {
    private var article: Article? = null

    fun bind(language: SearchEngine, item: Article?) {
        if (item?.isSeparator == true) {
            // The contains check stops repeated binds from stacking markers: "Sports" becomes "■
            // Sports" once, and a later bind leaves it unchanged. The name is changed on the
            // Article itself.
            if (!item.articleName.contains("■")) {
                item.articleName = "■ ${item.articleName}"
            }
        }
        this.article = item
        item?.let { x ->
            binding.tvCategory.setHtmlText(x.articleName)
        }
    }

    companion object {
        fun create(parent: ViewGroup): NewsCategoryViewHolder {
            val binding = ItemNewsCategoryBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return NewsCategoryViewHolder(binding)
        }
    }
}

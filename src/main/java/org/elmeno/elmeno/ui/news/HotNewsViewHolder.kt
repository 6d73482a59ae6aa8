/*
 * Binds one Article to a card that shows its title and, when it has one, an image loaded through
 * GlideHelper, and hands the article to the callback when the card is clicked. bind first rewrites
 * the item's article and image URLs against the SearchEngine's base url, then fills the views.
 * create inflates the card layout detached from its parent so RecyclerView can attach it.
 */
package org.elmeno.elmeno.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ResizingImageTarget
import app.media.AppLogger
import app.model.SearchEngine
import app.threading.GlideHelper
import app.ui.util.setHtmlText
import app.ui.util.toFullUrl
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ItemCardViewRdztBinding
import org.elmeno.elmeno.vo.news.Article

class HotNewsViewHolder(
    val binding: ItemCardViewRdztBinding
) : RecyclerView.ViewHolder(binding.root) {
    private var article: Article? = null

    fun bind(language: SearchEngine, position: Int, item: Article?, callback: (Article) -> Unit) {
        if (item != null) {
            // The Article is changed in place, so the paged item keeps the resolved URLs after
            // this bind.
            item.articleUrl = item.articleUrl.toFullUrl(language.url)
            item.imageUrl = item.imageUrl.toFullUrl(language.url)
            AppLogger.log("PROCESS_IMAGE_RDZT: ${item.articleName} -> ${item.imageUrl}")
        }
        this.article = item

        item?.let { x ->
            binding.tvRdztName.setHtmlText(x.articleName)
            // A null or empty image URL hides the picture, so a recycled card does not keep
            // showing an earlier image.
            if (x.imageUrl.isNullOrEmpty()){
                binding.ivRdztPicture.visibility = View.GONE
            }else{
                binding.ivRdztPicture.visibility = View.VISIBLE
                GlideHelper.with(itemView)
                    .load(x.imageUrl)
                    .placeholder(R.drawable.ic_photo_place_holder_24dp)
                    .into(ResizingImageTarget(binding.ivRdztPicture, true))
            }

            fun invokeCallback(action: (Article) -> Unit, x: Article, it: View) {
                action(x)
            }
            // The listener is set again on each bind, so a recycled card opens only the article it
            // now shows.
            itemView.setOnClickListener {
                invokeCallback(callback, x ,it)
            }
        } ?: run {
            // A null item is a paged placeholder: the card shows and opens nothing.
            binding.tvRdztName.text = null
            binding.ivRdztPicture.visibility = View.GONE
            itemView.setOnClickListener(null)
        }
    }

    companion object {
        fun create(parent: ViewGroup): HotNewsViewHolder {
            val binding = ItemCardViewRdztBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return HotNewsViewHolder(binding)
        }
    }
}

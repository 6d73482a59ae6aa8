/*
 * Binds a featured Article to a row with a large picture, title, description and date, and passes
 * the bound position to the callback on click. bind resolves the article, HTML and image URLs
 * against the SearchEngine's base url in place on the item. It then fills the views and loads the
 * picture through a ResizingImageTarget. create inflates the row detached from its parent.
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
import app.ui.util.getLocalizedString
import app.ui.util.setHtmlText
import app.ui.util.toFullUrl
import app.ui.util.toLowerCaseLocale
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ItemNewsLargePictureBinding
import org.elmeno.elmeno.vo.news.Article

class NewsLargePictureViewHolder(
    val binding: ItemNewsLargePictureBinding
) : RecyclerView.ViewHolder(binding.root) {
    private var article: Article? = null

    fun bind(language: SearchEngine, position: Int, item: Article?, callback: (Int, Article) -> Unit) {
        if (item != null) {
            // The item is updated in place, so the paged Article keeps full URLs after its first
            // bind.
            item.articleUrl = item.articleUrl.toFullUrl(language.url)
            item.articleHtmlUrl = item.articleHtmlUrl.toFullUrl(language.url)
            item.imageUrl = item.imageUrl.toFullUrl(language.url)
            AppLogger.log("PROCESS_IMAGE_LARGE: ${item.articleName} -> ${item.imageUrl}")
        }
        this.article = item

        item?.let { x ->
            binding.tvTitleLarge.text = ""
            binding.tvTitleLarge.setHtmlText(x.articleName)
            binding.tvDescriptionLarge.setHtmlText(x.articleDesc ?: "")
            binding.tvDateLarge.text = x.dateString
            // The cache label follows isCached and is resolved for the given SearchEngine, though
            // the label and its icon are hidden just below.
            binding.tvIsCached.text = x.isCached.let {
                when {
                    it -> R.string.article_state_is_cached.getLocalizedString(itemView.context, language)
                    else -> R.string.article_state_is_not_cached.getLocalizedString(itemView.context, language)
                }
            }

            if (x.articleUrl.toLowerCaseLocale().contains(".xml")){
            }else{
            }
            binding.ivIsCached.visibility = View.GONE
            binding.tvIsCached.visibility = View.GONE

            // A null or empty image URL hides the picture. Otherwise the picture is shown, and
            // Glide draws the placeholder until the image arrives.
            if (x.imageUrl.isNullOrEmpty()){
                binding.ivPictureLarge.visibility = View.GONE
            }else{
                binding.ivPictureLarge.visibility = View.VISIBLE
                GlideHelper.with(itemView)
                    .load(x.imageUrl)
                    .placeholder(R.drawable.ic_photo_place_holder_24dp)
                    .into(ResizingImageTarget(binding.ivPictureLarge, false))
            }

            // The position captured here is what the callback receives, along with the article.
            itemView.setOnClickListener {
                callback(position, x)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): NewsLargePictureViewHolder {
            val binding = ItemNewsLargePictureBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return NewsLargePictureViewHolder(binding)
        }
    }
}

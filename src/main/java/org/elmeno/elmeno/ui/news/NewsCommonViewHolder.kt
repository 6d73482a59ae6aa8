/*
 * Binds one Article to a standard news row with a title, description, date and optional picture,
 * and passes the bound position to the callback on click. bind first updates the item in place. It
 * adds a ■ sign to separator names through addSignUnlessUrl and resolves the article, HTML and
 * image URLs against the SearchEngine's base url. It then fills the views, and a null item clears
 * them. create inflates the row detached from its parent.
 */
package org.elmeno.elmeno.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.AppLogger
import app.model.SearchEngine
import app.threading.GlideHelper
import app.ui.util.addSignUnlessUrl
import app.ui.util.getLocalizedString
import app.ui.util.setHtmlText
import app.ui.util.toFullUrl
import app.ui.util.toLowerCaseLocale
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ItemNewsCommonBinding
import org.elmeno.elmeno.vo.news.Article

class NewsCommonViewHolder(
    val binding: ItemNewsCommonBinding
) : RecyclerView.ViewHolder(binding.root) {
    private var article: Article? = null

    fun bind(language: SearchEngine, position: Int, item: Article?, callback: (Int, Article) -> Unit) {
        if (item != null) {
            if (item.isSeparator) {
                item.articleName = item.articleName.addSignUnlessUrl("■")
            }
            // These writes stay on the paged Article, so later binds start from the resolved URLs.
            item.articleUrl = item.articleUrl.toFullUrl(language.url)
            item.articleHtmlUrl = item.articleHtmlUrl.toFullUrl(language.url)
            item.imageUrl = item.imageUrl.toFullUrl(language.url)
            AppLogger.log("PROCESS_IMAGE: ${item.articleName} -> ${item.imageUrl}")
        }
        this.article = item

        item?.let { x ->
            binding.tvTitle.setHtmlText(x.articleName)
            // A null description is shown as an empty string rather than leaving a recycled row's
            // old text in place.
            binding.tvDescription.setHtmlText(x.articleDesc ?: "")
            binding.tvDate.text = x.dateString
            // The cache label string is chosen by isCached and resolved with getLocalizedString
            // for the given SearchEngine.
            binding.tvIsCached.text = x.isCached.let {
                when {
                    it -> R.string.article_state_is_cached.getLocalizedString(itemView.context, language)
                    else -> R.string.article_state_is_not_cached.getLocalizedString(itemView.context, language)
                }
            }

            AppLogger.log("  ==>  ${x.id}-${x.dateString}-${x.articleName}: ${x.isRead}")

            if (x.articleUrl.toLowerCaseLocale().contains(".xml")){
            }else{
            }
            // The cache icon and label are hidden on every bind, whatever isCached is.
            binding.ivIsCached.visibility = View.GONE
            binding.tvIsCached.visibility = View.GONE

            if (x.imageUrl.isNullOrEmpty()){
                binding.ivPicture.visibility = View.GONE
            }else{
                binding.ivPicture.visibility = View.VISIBLE
                // The layout params are read only for the log line below; Glide loads straight
                // into the view.
                val layoutParams = binding.ivPicture.getLayoutParams()
                AppLogger.log("PROCESS: Common ImageView Size =${"{"}${layoutParams.width}, ${layoutParams.height}${"}"}")

                GlideHelper.with(itemView)
                    .load(x.imageUrl)
                    .placeholder(R.drawable.ic_photo_place_holder_24dp)
                    .into(binding.ivPicture)
            }

            // The callback gets the position captured at bind time along with the article.
            itemView.setOnClickListener {
                callback(position, x)
            }
        } ?: run {
            // A null item is a paged placeholder: the row shows and opens nothing.
            binding.tvTitle.text = null
            binding.tvDescription.text = null
            binding.tvDate.text = null
            binding.ivPicture.visibility = View.GONE
            itemView.setOnClickListener(null)
        }
    }

    companion object {
        fun create(parent: ViewGroup): NewsCommonViewHolder {
            val binding = ItemNewsCommonBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return NewsCommonViewHolder(binding)
        }
    }
}

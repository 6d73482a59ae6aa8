/*
 * Shows Article rows in a RecyclerView, binding each through NewsCommonViewHolder with the
 * adapter's language and a callback that receives the row position and its article.
 */
package org.elmeno.elmeno.ui.news

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchEngine
import org.elmeno.elmeno.vo.news.Article

class RelatedNewsAdapter(
    private var language: SearchEngine,
    private val callback: (Int, Article) -> Unit
) : RecyclerView.Adapter<NewsCommonViewHolder>() {

    private val articles = arrayListOf<Article>()

    /**
     * Returns a copy, so callers cannot change the adapter's backing list.
     */
    fun getArticles() = articles.toList()

    override fun onBindViewHolder(holder: NewsCommonViewHolder, position: Int) {
        holder.bind(language, position, articles[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsCommonViewHolder {
        return NewsCommonViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return articles.size
    }

    fun replaceArticles(articles: List<Article>) {
        this.articles.clear()
        this.articles.addAll(articles)
        // Every row is rebound, because no per-item diff is computed.
        notifyDataSetChanged()
    }

}

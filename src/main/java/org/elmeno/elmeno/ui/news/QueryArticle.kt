/*
 * Pairs a SearchEngine value with an Article as one value.
 */
package org.elmeno.elmeno.ui.news

import app.model.SearchEngine
import org.elmeno.elmeno.vo.news.Article

data class QueryArticle(
    val language: SearchEngine,
    val article: Article
)

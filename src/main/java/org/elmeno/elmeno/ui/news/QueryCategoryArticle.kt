/*
 * Holds the isTodayNews flag and an id, compared by value.
 */
package org.elmeno.elmeno.ui.news

data class QueryCategoryArticle(
    val isTodayNews: Boolean,
    val id: String
)

/*
 * Groups SearchEngine, Category and an id; id stays reassignable afterwards.
 */
package org.elmeno.elmeno.ui.news

import app.model.SearchEngine
import org.elmeno.elmeno.vo.news.Category

data class QueryCategory(
    val language: SearchEngine,
    val category: Category,
    var id: String
)

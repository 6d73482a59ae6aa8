/*
 * Builds the day's article URL from parts.second and the language, logs it, and returns whether
 * the remote file exists.
 */
package org.elmeno.elmeno.ui.search

import app.media.AppLogger
import app.media.ArticleHtmlParser
import app.media.DateUtils

internal fun SearchFragment.searchTodayUrl(parts: Triple<String, String, String>): Boolean {
    val s = "${language.url}${DateUtils.buildArticlePath(parts.second, language.name)}"
    AppLogger.log("SearchFragment item's todayUrl = $s")
    return ArticleHtmlParser.isRemoteFileExist(s)
}

/*
 * Builds an article XML URL for a SearchFragment and returns whether that remote file exists. For
 * example, name "gb" and parts ("/a", "x", "/b") give url + "/mmh/a/b.xml".
 */
package org.elmeno.elmeno.ui.search

import app.media.AppLogger
import app.media.ArticleHtmlParser

internal fun SearchFragment.searchArticleUrl(parts: Triple<String, String, String>): Boolean {
    val folder = when(language.name) {
        "gb", "b5" -> "mmh"
        else -> "mobile"
    }
    val s = "${language.url}/$folder${parts.first}${parts.third}.xml"
    AppLogger.log("SearchFragment item's articleUrl = $s")
    return ArticleHtmlParser.isRemoteFileExist(s)
}

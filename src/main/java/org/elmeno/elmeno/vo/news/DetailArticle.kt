/*
 * Defines the news article model that the XML adapter reads and writes. Its annotations name the
 * Id attribute, the property elements, and the RelatedArticles wrapper around nested Article
 * elements. Besides a multi-line text dump, it converts itself into the ArticleDetailEntity used
 * for caching by combining its own fields with a SearchEngine value.
 */
package org.elmeno.elmeno.vo.news

import app.article.cache.ArticleDetailEntity
import app.model.GZippedData
import app.model.SearchEngine
import app.model.TimeFlag
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Path
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "Article")
data class DetailArticle(
        @Attribute(name = "Id")
        val articleId: String = "",
        @PropertyElement(name = "Language")
        val language: String? = "",
        @PropertyElement(name = "ArticleName")
        val articleName: String = "",
        @PropertyElement(name = "SubArticleName")
        val subArticleName: String? = "",
        @PropertyElement(name = "ArticleAuthor")
        val articleAuthor: String? = "",
        @PropertyElement(name = "ArticleDate")
        val articleDate: String? = "",
        @PropertyElement(name = "ArticleContent")
        val articleContent: String? = "",
        @PropertyElement(name = "DateString")
        val dateString: String = "",
        @Element
        @Path("RelatedArticles")
        val relatedArticles: List<Article>? = null,
        @PropertyElement(name = "ETag")
        val eTag: String = "",
        @PropertyElement(name = "LastModified")
        val lastModified: String = ""
) {

    /**
     * Prints eTag and lastModified in their own block first, then the article fields, with
     * subArticleName appearing under the label articleDesc. Related articles are appended through
     * their own toString with no separator, and a null list leaves only the header line.
     */
    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n---------------\n")
        sb.append("eTag = $eTag\n")
        sb.append("lastModified = $lastModified\n")
        sb.append("---------------\n")
        sb.append("articleId = $articleId\n")
        sb.append("language = $language\n")
        sb.append("articleName = $articleName\n")
        sb.append("articleDesc = $subArticleName\n")
        sb.append("articleAuthor = $articleAuthor\n")
        sb.append("articleDate = $articleDate\n")
        sb.append("articleContent = $articleContent\n")
        sb.append("dateString = $dateString\n")
        sb.append("\n------relatedArticles---------\n")
        relatedArticles?.forEach {
            sb.append("$it")
        }
        return sb.toString()
    }


    /**
     * Only language.name is read from the parameter. Related articles are reduced to their ids,
     * and a null list is stored as an empty list.
     */
    fun toArticle( language: SearchEngine ): ArticleDetailEntity {
        // eTag and lastModified are paired into one TimeFlag as syncInfo, and the content text is
        // wrapped in GZippedData rather than stored as a plain string.
        val article = ArticleDetailEntity(
                articleId = articleId,
                language = language.name,
                articleName = articleName,
                subArticleName = subArticleName,
                articleAuthor = articleAuthor,
                articleDate = articleDate,
                articleContent = GZippedData(articleContent),
                dateString = dateString,
                relatedArticles = relatedArticles?.map {
                    it.articleId
                } ?: emptyList(),
                syncInfo = TimeFlag(eTag, lastModified)
        )

        // key is "<name>-<articleId>"
        article.key = "${language.name}-${article.articleId}"
        // Example: name "en" with articleId "123" gives the key "en-123".
        return article
    }
}

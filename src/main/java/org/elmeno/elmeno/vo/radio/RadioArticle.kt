/*
 * Defines the immutable radio article value. Its TikXml annotations place the Id attribute and
 * eight text elements inside an Artcle element under an Article root, and it overrides toString
 * with a multi-line listing.
 */
package org.elmeno.elmeno.vo.radio

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Path
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "Article")
data class RadioArticle constructor(
    @Attribute(name = "Id") @Path("Artcle") val articleId: String,
    @PropertyElement(name = "ArticleName") @Path("Artcle") val articleName: String,
    @PropertyElement(name = "ArticleDate") @Path("Artcle") val articleDate: String,
    @PropertyElement(name = "ArticleHTML") @Path("Artcle") val articleHtml: String?,
    @PropertyElement(name = "ArticleMp3Url") @Path("Artcle") val articleMp3Url: String,
    @PropertyElement(name = "ArticleContent") @Path("Artcle") val articleContent: String,
    @PropertyElement(name = "Category") @Path("Artcle") val category: String,
    @PropertyElement(name = "ArticleUrl") @Path("Artcle") val articleUrl: String,
    @PropertyElement(name = "ArticleDuration") @Path("Artcle") val articleDuration: String
) {
    /**
     * Replaces the data class toString with one "name = value" line per property after a dashed
     * separator. A null articleHtml prints as null.
     */
    override fun toString(): String {
        return StringBuffer().append("\n-------------\n")
            .append("articleId = " + articleId + "\n")
            .append("articleName = " + articleName + "\n")
            .append("articleDate = " + articleDate + "\n")
            .append("articleHTML = " + articleHtml + "\n")
            .append("articleMp3Url = " + articleMp3Url + "\n")
            .append("articleContent = " + articleContent + "\n")
            .append("category = " + category + "\n")
            .append("articleUrl = " + articleUrl + "\n")
            .append("articleDuration = " + articleDuration + "\n").toString()
    }
}

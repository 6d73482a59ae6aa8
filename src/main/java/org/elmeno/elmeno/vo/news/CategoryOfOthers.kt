/*
 * Holds one ordinary news category parsed from XML: its Id attribute, language, name, articles,
 * and the ETag and LastModified values. It converts itself into an OtherCategoryEntity for the
 * cache.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import app.article.cache.OtherCategoryEntity
import app.model.SearchEngine
import app.model.TimeFlag

@Xml
data class CategoryOfOthers(
    @Attribute(name = "Id")
    val catId: String = "",

    @PropertyElement(name = "Language")
    val language: String? = "",

    @PropertyElement(name = "CatName")
    val catName: String? = "",

    @Element(name = "Article")
    val articles: List<Article>? =null,

    @PropertyElement(name = "ETag")
    val eTag: String ="",

    @PropertyElement(name = "LastModified")
    val lastModified: String="" ) {

    /**
     * The stored language is the parameter's name, not the parsed Language element. A null catName
     * becomes an empty string, and a null article list becomes an empty id list.
     */
    fun toCategoryInfo(language: SearchEngine): OtherCategoryEntity {
        val articleIds = this.articles?.map { it.articleId } ?: listOf()
        return OtherCategoryEntity(language.name,
                catId,
                catName ?:"",
                articleIds,
                TimeFlag(eTag, lastModified))
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n===========\n")
        sb.append("eTag = $eTag\n")
        sb.append("lastModified = $lastModified\n")
        sb.append("---------------\n")
        sb.append("catId = $catId\n")
        sb.append("language = $language\n")
        sb.append("catName = $catName\n")

        articles?.forEach { sb.append(it.toString()) }
        return sb.toString()
    }

}

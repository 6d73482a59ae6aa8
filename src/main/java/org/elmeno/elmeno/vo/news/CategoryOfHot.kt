/*
 * Holds one parsed hot-topic category: its articles plus the ETag and LastModified values read
 * from XML. It turns them into an OtherCategoryEntity for the cache. The class has no id or name
 * fields, so those come from the Category passed to toCategoryInfo.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import app.article.cache.OtherCategoryEntity
import app.model.SearchEngine
import app.model.TimeFlag

/**
 * 热点专题分类
 */
@Xml
data class CategoryOfHot(
    @Element(name = "Article")
    val articles: List<Article>? =null,

    @PropertyElement(name = "ETag")
    val eTag: String ="",

    @PropertyElement(name = "LastModified")
    val lastModified: String="") {

    /**
     * Keeps only article ids, in document order; for example, two Article elements give two ids. A
     * null article list becomes an empty id list.
     */
    fun toCategoryInfo(language: SearchEngine, category: Category): OtherCategoryEntity {
        val articleIds = this.articles?.map { it.articleId } ?: listOf()

        return OtherCategoryEntity(language.name, category.categoryId, category.categoryName,
            articleIds, TimeFlag(eTag, lastModified))
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n===========\n")
        sb.append("eTag = $eTag\n")
        sb.append("lastModified = $lastModified\n")
        sb.append("------热点专题---------\n")
        sb.append("catId = \n")
        sb.append("language = \n")
        sb.append("catName = \n")

        articles?.forEach { sb.append(it.toString()) }
        return sb.toString()
    }
}

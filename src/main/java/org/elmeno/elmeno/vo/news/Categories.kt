/*
 * Holds one parsed category listing, meaning the Category children together with the ETag and
 * LastModified texts. It reduces that listing to a CategoryEntity made of the category ids plus a
 * TimeFlag for the given language.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

import app.model.TimeFlag
import app.article.cache.CategoryEntity

@Xml
data class Categories(
    @Element
    val categories: List<Category>? = null,

    @PropertyElement(name = "ETag")
    val eTag: String = "",

    @PropertyElement(name = "LastModified")
    val lastModified: String = ""
) {

    /**
     * Ids keep their list order, and a null category list becomes an empty id list.
     */
    fun toNewsCategories(language: String): CategoryEntity =
        CategoryEntity(language, categories?.map { it.categoryId } ?: emptyList(), TimeFlag(eTag, lastModified))

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("eTag = ${eTag}\n")
            .append("lastModified = ${lastModified}\n")
            .append("---------------\n")
        categories?.forEach { item: Category -> sb.append(item.toString()) }
        return sb.toString()
    }
}

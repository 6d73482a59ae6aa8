/*
 * A news article that TikXml fills from an <Article> element and Room stores in the article table.
 * It also has four local-only fields (isRead, isBookmarked, isCached, bookmarkDate) that no XML
 * mapping touches. Its id is recomputed on each access from language and articleId. equals and
 * hashCode both use that id together with the read, bookmarked and cached flags, so changing any
 * of those flags makes an otherwise identical article unequal.
 */
package org.elmeno.elmeno.vo.news

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

@Xml(name = "Article")
@Entity(tableName = "article", primaryKeys = ["id"])
class Article(
    @Attribute(name = "Id")
    @ColumnInfo(name = "article_id")
    val articleId: String,
    @PropertyElement(name = "Language")
    var language: String?,
    @PropertyElement(name = "ArticleName")
    @ColumnInfo(name = "article_name")
    var articleName: String,
    @PropertyElement(name = "ArticleDesc")
    @ColumnInfo(name = "article_desc")
    val articleDesc: String?,
    @PropertyElement(name = "ImageUrl")
    @ColumnInfo(name = "image_url")
    var imageUrl: String?,
    @PropertyElement(name = "ArticleUrl")
    @ColumnInfo(name = "article_url")
    var articleUrl: String,
    @PropertyElement(name = "ArticleDate")
    @ColumnInfo(name = "article_date")
    val articleDate: String?,
    @PropertyElement(name = "ArticleHtmlUrl")
    @ColumnInfo(name = "article_html_url")
    var articleHtmlUrl: String?,
    @PropertyElement(name = "DisplayOrderTodayNews")
    @ColumnInfo(name = "display_order_today_news")
    val displayOrderTodayNews: String?,
    @PropertyElement(name = "IsFeatured")
    @ColumnInfo(name = "is_featured")
    var isFeatured: Boolean,
    @PropertyElement(name = "IsSeparator")
    @ColumnInfo(name = "is_separator")
    val isSeparator: Boolean,
    @PropertyElement(name = "DateString")
    @ColumnInfo(name = "date_string")
    val dateString: String?
) {

    /**
     * Starts false for every newly built article, including ones parsed from XML, since the
     * constructor does not take it.
     */
    @ColumnInfo(name = "is_read")
    var isRead = false

    @ColumnInfo(name = "is_bookmarked")
    var isBookmarked = false

    @ColumnInfo(name = "is_cached")
    var isCached = false

    /**
     * Empty by default; createBookmarkSection sets it on the section row it builds.
     */
    @ColumnInfo(name = "bookmark_date")
    var bookmarkDate: String = ""

    /**
     * Not stored in a backing field; each read calls buildId, so it follows later changes to
     * language.
     */
    val id: String
        get() = buildId()

    /**
     * Kotlin string concatenation turns a null language into "null". Language "en" with articleId
     * "42" gives "en-42", while a null language gives "null-42".
     */
    fun buildId(): String {
        return language + "-" + articleId
    }

    /**
     * Reads nothing from this instance. It returns a fresh row whose articleId is
     * "bookmark_time_section" and whose language is empty, so its id is "-bookmark_time_section";
     * both booleans are false.
     */
    fun createBookmarkSection(bmDate: String): Article {
        val article = Article(
            "bookmark_time_section",
            "",
            "",
            "",
            "",
            "",
            "", "", "", false, false, ""
        )
        // The date is stored behind a "■ " prefix, so bmDate "X" becomes "■ X".
        article.bookmarkDate = "■ ".plus(bmDate)
        return article
    }
    override fun equals(other: Any?): Boolean {
        if(other == null)
            return false

        if(other !is  Article)
            return false

        // Name, URLs and the other content fields are ignored, so two articles with the same id
        // differ only when one of these three flags differs.
        return (id == other.id &&
                 isRead == other.isRead&&
                  isBookmarked == other.isBookmarked &&
                  isCached == other.isCached)

          }

    /**
     * Built from the fields equals compares, so equal articles hash alike. Each boolean
     * contributes 1 or 0 before the multiply by 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (if (isRead) 1 else 0)
        result = 31 * result + (if (isBookmarked) 1 else 0)
        result = 31 * result + (if (isCached) 1 else 0)
        return result
    }

    /**
     * Lists the constructor fields, the derived id and the local flags for logging.
     */
    override fun toString(): String {
        var buffer:StringBuffer = StringBuffer()
                buffer.append("\n---------------\n")
                    .append("language = " + language + "\n")
                    .append("id = " + id + "\n")
                    .append("articleId = " + articleId + "\n")
                    .append("articleName = " + articleName + "\n")
                    .append("articleDesc = " + articleDesc + "\n")
                    .append("imageUrl = " + imageUrl + "\n")
                    .append("articleUrl = " + articleUrl + "\n")
                    .append("articleDate = " + articleDate + "\n")
                    .append("articleHtmlUrl = " + articleHtmlUrl + "\n")
                    .append("displayOrderTodayNews = " + displayOrderTodayNews + "\n")
                    .append("isFeatured = " + isFeatured + "\n")
                    .append("isSeparator = " + isSeparator + "\n")
                    .append("dateString = " + dateString + "\n")
                    .append("isRead = " + isRead + "\n")
                    .append("isBookMarked = " + isBookmarked)

        buffer.append("bookmarkDate = " + bookmarkDate)
            .append("isCached = " + isCached)
        return buffer.toString()
    }

     fun setUnused(s: String) {
     }
}

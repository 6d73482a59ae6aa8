/*
 * Room entity holding one cached article in the detail_article table: title, subtitle, author,
 * date, compressed content, related article ids and sync tags (eTag, lastModified) from an
 * embedded TimeFlag. The primary key is not passed in but built from language and articleId, so
 * the same article id in two languages gives two rows. Lists and compressed content are stored
 * through the Converters type converters. Equality and hashing cover every constructor field but
 * not key, which follows from two of them.
 */
package app.article.cache

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.model.GZippedData
import app.model.TimeFlag
import org.elmeno.elmeno.db.Converters

/**
 * Detail of an article.
 */
@Entity(tableName = "detail_article")
@TypeConverters(Converters::class)
data class ArticleDetailEntity(
  // unique id for each article
  @ColumnInfo(name = "article_id")
  val articleId: String,
  val language: String,
  // heading of article
  @ColumnInfo(name = "article_name")
  val articleName: String,
  // sub heading
  @ColumnInfo(name = "sub_article_name")
  val subArticleName: String?,
  @ColumnInfo(name = "article_author")
  val articleAuthor: String?,
  @ColumnInfo(name = "article_date")
  val articleDate: String?,
  @ColumnInfo(name = "article_content")
  val articleContent: GZippedData?,
  @ColumnInfo(name = "date_string")
  val dateString: String,
  @ColumnInfo(name = "related_articles")
  val relatedArticles: List<String>?,
  @Embedded
  val syncInfo: TimeFlag?
) {
  /*
   * unique key: language + "-" + articleId.
   */
  @PrimaryKey
  @ColumnInfo(name = "id")
  var key = buildKey()
    get() = buildKey()

  /**
   * Joins language and articleId with a hyphen, so language "en" and articleId "123" give
   * "en-123". The key getter calls this on every read, so the value Room reads always matches the
   * current fields.
   */
  fun buildKey(): String {
    return "$language-$articleId"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ArticleDetailEntity) return false
    if (articleId != other.articleId) return false
    if (language != other.language) return false
    if (articleName != other.articleName) return false
    if (subArticleName != other.subArticleName) return false
    if (articleAuthor != other.articleAuthor) return false
    if (articleDate != other.articleDate) return false
    if (articleContent != other.articleContent) return false
    if (dateString != other.dateString) return false
    if (relatedArticles != other.relatedArticles) return false
    if (syncInfo != other.syncInfo) return false

    return true
  }

  /**
   * Folds the fields in the same order as equals, multiplying by 31 at each step and using 0 for
   * null fields, so equal objects hash equally; overflow just wraps, which does not matter for a
   * hash.
   */
  override fun hashCode(): Int {
    var result = articleId.hashCode()
    result = 31 * result + language.hashCode()
    result = 31 * result + articleName.hashCode()
    result = 31 * result + (subArticleName?.hashCode() ?: 0)
    result = 31 * result + (articleAuthor?.hashCode() ?: 0)
    result = 31 * result + (articleDate?.hashCode() ?: 0)
    result = 31 * result + (articleContent?.hashCode() ?: 0)
    result = 31 * result + dateString.hashCode()
    result = 31 * result + (relatedArticles?.hashCode() ?: 0)
    result = 31 * result + (syncInfo?.hashCode() ?: 0)
    return result
  }

  /**
   * Builds a multi-line debug dump: sync tags first, printed as empty text when syncInfo is null,
   * then the key and each field.
   */
  override fun toString(): String {
    val buffer = StringBuffer()
    buffer.append("\n---------------\n")
    buffer.append("eTag = ${syncInfo?.eTag ?: ""}\n")
      .append("lastModified = ${syncInfo?.lastModified ?: ""}\n")
    buffer.append("---------------\n")
    buffer.append("id = $key\n")
    buffer.append("language = $language\\n")
    buffer.append("articleId = $articleId\\n")
    buffer.append("articleName = $articleName\\n")
    buffer.append("articleDesc = $subArticleName\\n")
    buffer.append("articleAuthor = $articleAuthor\\n")
    buffer.append("articleDate = $articleDate\\n")
    buffer.append("articleContent = $articleContent\\n")
    buffer.append("dateString = $dateString\n")
    buffer.append("\n-----relatedArticles Ids---------\n")
    // Related ids are appended back to back with no separator; a null list adds nothing after the
    // heading.
    relatedArticles?.forEach {
      buffer.append(it)
    }
    return buffer.toString()
  }
}

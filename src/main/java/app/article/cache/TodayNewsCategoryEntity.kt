/*
 * Room entity in category_of_today_news that maps one date in one language to the ids of the
 * articles listed under it, with embedded sync tags. The primary key is the language plus the date
 * parsed to milliseconds. The parse format depends on whether the language counts as Chinese, so
 * the key follows the parsed instant rather than the raw dateString text. Equality and hashing use
 * the four constructor fields, not key.
 */
package app.article.cache

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.media.DateUtils
import app.model.TimeFlag
import app.search.LanguageConfig
import app.ui.util.parseDateToMillis
import org.elmeno.elmeno.db.Converters

/**
 *special for today news.  One date has a list of articles.
 */
@Entity(tableName = "category_of_today_news")
@TypeConverters(Converters::class)
data class TodayNewsCategoryEntity(
  val language: String,
  @ColumnInfo(name = "date_string")
  val dateString: String,
  @ColumnInfo(name = "article_list")
  val articleList: List<String>?,
  @Embedded
  val syncInfo: TimeFlag?
) {
  /*
         The key to distinguish: language + "-" + date
         */
  @PrimaryKey
  @ColumnInfo(name = "id")
  var key: String = buildKey()
      get() = buildKey()
      set(value) {
        // Stored so Room can assign the column, but reads always go through buildKey and ignore
        // this field.
        field = value
      }

  fun buildKey(): String {
    // Languages that count as Chinese use the Chinese date pattern and all others use ISO, so
    // dateString is expected in the pattern picked here.
    val format = if (LanguageConfig.isChineseName(language)) {
      DateUtils.chineseDateFormat
    } else {
      DateUtils.isoDateFormat
    }
    // Parsing runs again on every key read, because the getter calls this each time.
    return "$language-${dateString.parseDateToMillis(format)}"
  }

  override fun equals(other: Any?): Boolean {
    when {
      this === other -> return true
      other !is TodayNewsCategoryEntity -> return false
      language != other.language -> return false
      dateString != other.dateString -> return false
      articleList != other.articleList -> return false
      syncInfo != other.syncInfo -> return false

      else -> return true
    }
  }

  override fun hashCode() = language.hashCode()
    .let { h ->
      31 * h + dateString.hashCode()
    }.let { h ->
      31 * h + (articleList?.hashCode() ?: 0)
    }.let { h ->
      31 * h + (syncInfo?.hashCode() ?: 0)
    }

  override fun toString(): String {
    val buffer = StringBuffer().also { buffer ->
      buffer.append("\n===========\n")
      buffer.append("eTag = ${syncInfo?.eTag ?: ""}\n")
        .append("lastModified = ${syncInfo?.lastModified ?: ""}\n")
    }
    with(buffer) {
      append("---------------\n")
      append("language = $language\n")
      // Prints articleList under the categoryList label; a null list gives [].
      append("categoryList: " + (articleList?.joinToString(",") ?: emptyList<String>()))
    }
    return buffer.toString()
  }
}

/*
 * Room entity in category_of_others holding, for one language and category id, the category name,
 * its article id list and embedded sync tags. Its primary key is built from language and catId, so
 * a category id can appear once per language. Equality and hashing cover the five constructor
 * fields and leave out key.
 */
package app.article.cache

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.model.TimeFlag
import org.elmeno.elmeno.db.Converters

/**
 * Other category with its id, name and article list.
 *
 */
@Entity(tableName = "category_of_others")
@TypeConverters(Converters::class)
data class OtherCategoryEntity(
  val language: String,
  @ColumnInfo(name = "cat_id")
  val catId: String,
  @ColumnInfo(name = "cat_name")
  val catName: String,
  @ColumnInfo(name = "article_list")
  val articleList: List<String>?,
  @Embedded
  val syncInfo: TimeFlag?,
) {
  // Always rebuilt from language and cat id.
  @PrimaryKey
  @ColumnInfo(name = "id")
  var key: String = buildKey()
      get() = buildKey()
      set(value) {
        // Room can assign the stored column through this setter, but the getter never reads the
        // field; it rebuilds the key from language and catId instead.
        field = value
      }

  /**
   * Language "fr" and catId "7" give "fr-7".
   */
  fun buildKey(): String {
    return "$language-$catId"
  }

  override fun equals(other: Any?): Boolean {
    when {
      this === other -> return true
      other !is OtherCategoryEntity -> return false
      language != other.language -> return false
      catId != other.catId -> return false
      catName != other.catName -> return false
      articleList != other.articleList -> return false
      syncInfo != other.syncInfo -> return false

      else -> return true
    }
  }

  /**
   * Hash steps follow the same field order as equals, and a null list or syncInfo adds 0.
   */
  override fun hashCode() = language.hashCode()
    .let { h ->
      31 * h + catId.hashCode()
    }.let { h ->
      31 * h + catName.hashCode()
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
      append("catId = $catId\n")
        .append("language = $language\n")
        .append("catName = $catName\n")
      // Prints articleList comma-joined under the categoryList label, or [] when the list is null.
      append("categoryList: " + (articleList?.joinToString(",") ?: emptyList<String>()))
    }
    return buffer.toString()
  }
}

/*
 * Room entity in the categories table that stores one list of category strings per language. The
 * language itself is the primary key, so saving a second list for the same language targets the
 * same row. The list is stored through the Converters type converters, and sync tags come from an
 * embedded TimeFlag.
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
 * Category data of some website. save categories array in entity.
 */
@Entity(tableName = "categories")
@TypeConverters(Converters::class)
data class CategoryEntity(
  @PrimaryKey
  val language: String,
  @ColumnInfo(name = "category_list")
  val categoryList: List<String>?,
  @Embedded
  val syncInfo: TimeFlag?
) {
  override fun equals(other: Any?): Boolean {
    when {
      this === other -> return true
      other !is CategoryEntity -> return false
      language != other.language -> return false
      categoryList != other.categoryList -> return false
      syncInfo != other.syncInfo -> return false
      else -> return true
    }
  }

  /**
   * Chains the multiply-by-31 hash through let blocks over language, categoryList and syncInfo,
   * the same fields equals compares; a null field counts as 0.
   */
  override fun hashCode() = language.hashCode().let { h ->
    31 * h + (categoryList?.hashCode() ?: 0)
  }.let { h ->
    31 * h + (syncInfo?.hashCode() ?: 0)
  }

  override fun toString(): String {
    val buffer = StringBuffer().also { buffer ->
      buffer.append("eTag = ${syncInfo?.eTag ?: ""}\n")
        .append("lastModified = ${syncInfo?.lastModified ?: ""}\n")
    }
    with(buffer) {
      append("---------------\n")
      append("language = $language\n")
      // Items are comma-joined; a null list prints as [] because the elvis falls back to an empty
      // list's text.
      append("categoryList: " + (categoryList?.joinToString(",") ?: emptyList<String>()))
    }
    return buffer.toString()
  }
}

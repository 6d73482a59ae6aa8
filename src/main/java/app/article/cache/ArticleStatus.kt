/*
 * Holds the per-article user flags (read, bookmarked with a bookmark date, cached) keyed by an
 * article id. It carries Room column names but is not itself declared as an @Entity. Defaults
 * leave every flag false and the date empty.
 */
package app.article.cache

import androidx.room.ColumnInfo
import androidx.room.Ignore

data class ArticleStatus(
  @ColumnInfo(name = "id")
  var id: String, // unique id
  @ColumnInfo(name = "is_read")
  var isRead: Boolean = false,
  @ColumnInfo(name = "is_bookmarked")
  var isBookmarked: Boolean = false,
  @ColumnInfo(name = "bookmark_date")
  var bookmarkDate: String = "",
  @ColumnInfo(name = "is_cached")
  var isCached: Boolean = false
) {
  /**
   * Room ignores this no-argument constructor; it gives an instance with an empty id and all flags
   * off.
   */
  @Ignore constructor() : this("", false, false, "", false)
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ArticleStatus) return false

    if (id != other.id) return false
    if (isRead != other.isRead) return false
    if (isBookmarked != other.isBookmarked) return false
    if (bookmarkDate != other.bookmarkDate) return false
    if (isCached != other.isCached) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + (if (isRead) 1 else 0)
    result = 31 * result + (if (isBookmarked) 1 else 0)
    result = 31 * result + bookmarkDate.hashCode()
    result = 31 * result + (if (isCached) 1 else 0)
    return result
  }

  /**
   * Prints the id, read and bookmark fields for debugging; isCached is not included.
   */
  override fun toString() = with(StringBuffer()) {
    append("---------------\n")
    append("id = $id\n")
    append("isRead = $isRead\n")
    append("isBookMarked = $isBookmarked")
    append("bookmarkDate = $bookmarkDate")
  }.toString()
}

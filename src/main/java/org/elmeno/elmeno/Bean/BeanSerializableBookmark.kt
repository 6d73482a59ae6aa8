/*
 * Carries a bookmarked article's fields as a Serializable value with value equality. Every field
 * starts empty and has a private setter, and equals, hashCode and toString all cover the same six
 * fields.
 */
package org.elmeno.elmeno.Bean

import java.io.Serializable

class BeanSerializableBookmark : Serializable {

  var bookmarkDate: String = ""
    private set

  var articleName: String = ""
    private set
  var articleDate = ""
    private set
  var articleUrl = ""
    private set
  var articleDescription = ""
    private set
  var articleImageUrl = ""
    private set

  companion object {

  }

  /**
   * Reference equality returns early, and otherwise the fields are compared in declaration order,
   * with the first mismatch returning false.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is BeanSerializableBookmark) return false

    if (bookmarkDate != other.bookmarkDate) return false
    if (articleName != other.articleName) return false
    if (articleDate != other.articleDate) return false
    if (articleUrl != other.articleUrl) return false
    if (articleDescription != other.articleDescription) return false
    if (articleImageUrl != other.articleImageUrl) return false

    return true
  }

  /**
   * Folds the field hashes with a multiplier of 31, so objects that are equal yield equal codes.
   */
  override fun hashCode(): Int {
    var result = bookmarkDate.hashCode()
    result = 31 * result + articleName.hashCode()
    result = 31 * result + articleDate.hashCode()
    result = 31 * result + articleUrl.hashCode()
    result = 31 * result + articleDescription.hashCode()
    result = 31 * result + articleImageUrl.hashCode()
    return result
  }

  /**
   * Produces a header followed by one name=value line for each field, each line ending in a
   * newline.
   */
  override fun toString(): String {
    return "--> BeanSerializableBookmark: " +
        "bookmarkDate=" + bookmarkDate + "\n" +
        "articleName=" + articleName + "\n" +
        "articleDate=" + articleDate + "\n" +
        "articleUrl=" + articleUrl + "\n" +
        "articleDescription=" + articleDescription + "\n" +
        "articleImageUrl=" + articleImageUrl + "\n"
  }

}

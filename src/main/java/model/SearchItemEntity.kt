/*
 * Room entity for table search_item_list, holding one search hit as built by
 * SearchResponse.toEntities. Equality and hashing use only rowId, title, url and the read flag, so
 * rows differing only in excerpt, date, grade or nextPage compare equal. The rowId key is declared
 * in the class body, outside the constructor.
 */
package model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "search_item_list")
data class SearchItemEntity(
    @ColumnInfo(name = "sp_title")
    var spTitle: String = "",
    @ColumnInfo(name = "sp_url")
    var spUrl: String = "",
    @ColumnInfo(name = "sp_excerpt")
    var spExcerpt: String? = "",
    @ColumnInfo(name = "sp_meta_date")
    var spMetaDate: String? = "",
    @ColumnInfo(name = "sp_meta_grade")
    var spMetaGrade: String? = "",
    @ColumnInfo(name = "is_read")
    var isRead: Boolean = false,
    @ColumnInfo(name = "next_page_url")
    //Indicates that the next page url is found in the last element
    var nextPage: String = "") {

    @Ignore
    constructor() : this("", "", "", "", "")

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is SearchItemEntity) return false
        return rowId == other.rowId && spTitle == other.spTitle && spUrl == other.spUrl && isRead == other.isRead
    }

    // Built from the same fields as equals, so equal entities hash alike.
    override fun hashCode(): Int {
        var result = spTitle.hashCode()
        result = 31 * result + spUrl.hashCode()
        result = 31 * result + isRead.hashCode()
        result = 31 * result + rowId
        return result
    }

    override fun toString(): String {

        return StringBuffer().apply {
            append("\n--------\n")
            append("spTitle = $spTitle\n")
            append("spUrl = $spUrl\n")
            append("spExcerpt = $spExcerpt\n")
            append("spMetaDate = $spMetaDate\n")
            append("spMetaGrade = $spMetaGrade\n")
            append("isRead = $isRead\n")
            append("nextPage = $nextPage\n")
        }.toString();
    }

    /**
     * Because rowId sits outside the constructor, copy() does not carry it over, and every new
     * instance starts at -1 until it is assigned.
     */
    @PrimaryKey
    var rowId: Int = -1
}

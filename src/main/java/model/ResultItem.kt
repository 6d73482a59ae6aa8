/*
 * One search hit: title, url, optional excerpt, date and grade, and a read flag.
 * SearchResponse.toEntities copies each field into a SearchItemEntity, and toString lists them
 * below a dashed separator.
 */
package model

data class ResultItem (
    var spTitle: String = "",
    var spUrl: String = "",
    var spExcerpt: String? = "",
    var spMetaDate: String? = "",
    var spMetaGrade: String? = "",
    var isRead: Boolean = false) {
    override fun toString(): String {
        return StringBuffer().apply {
            append("\n--------\n")
            append("spTitle = $spTitle\n")
            append("spUrl = $spUrl\n")
            append ("spExcerpt = $spExcerpt\n")
            append ("spMetaDate = $spMetaDate\n")
            append ("spMetaGrade = $spMetaGrade\n")
            append ("isRead = $isRead\n")
        }.toString();
    }

}

/*
 * Holds the current, next and previous page values of a search page; toString prints each on its
 * own line.
 */
package model

data class PageNav (
    var spCurrPage: String = "",
    var spNextPage: String = "",
    var spPrevPage: String = ""){

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n--------\n")
            append("spCurrPage = ${spCurrPage}\n")
            append("spNextPage = ${spNextPage}\n")
            append("spPrevPage = ${spPrevPage}\n")
        }.toString();
    }
}

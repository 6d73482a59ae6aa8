/*
 * Describes one news category that is read from XML, stored as a Room row in the category table
 * and passed between Android components as a Parcelable. Its key is the pair of language and
 * category id, and composeId builds its string id from the same pair. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them.
 */
package org.elmeno.elmeno.vo.news

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.TypeConverters

import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

import org.elmeno.elmeno.db.Converters

@Xml(name = "Category")
@Entity(tableName = "category", primaryKeys = ["language", "category_id"])
@TypeConverters(Converters::class)
class Category @Ignore constructor() : Parcelable {
    /**
     * Leave language outside xml parser.
     */
    var language: String = ""

    @PropertyElement(name = "Id")
    @ColumnInfo(name = "category_id")
    var categoryId: String = ""

    @PropertyElement(name = "CategoryName")
    @ColumnInfo(name = "category_name")
    var categoryName: String = ""

    @PropertyElement(name = "CategoryUrl")
    @ColumnInfo(name = "category_url")
    var categoryUrl: String = ""

    @PropertyElement(name = "CategoryHtmlUrl")
    @ColumnInfo(name = "category_html_url")
    var categoryHtmlUrl: String? = ""

    @PropertyElement(name = "DisplayOrder")
    @ColumnInfo(name = "display_order")
    var displayOrder: String? = ""

    constructor(language: String,
                categoryId: String,
                categoryName: String,
                categoryUrl: String,
                categoryHtmlUrl: String?,
                displayOrder: String?) : this() {
        this.language = language
        this.categoryId = categoryId
        this.categoryName = categoryName
        this.categoryUrl = categoryUrl
        this.categoryHtmlUrl = categoryHtmlUrl
        this.displayOrder = displayOrder
    }

    constructor(parcel: Parcel) : this() {
        // Reads must follow writeToParcel's order. categoryHtmlUrl turns null into an empty
        // string, while displayOrder may stay null.
        language = parcel.readString()?:""
        categoryId = parcel.readString()?:""
        categoryName = parcel.readString()?:""
        categoryUrl = parcel.readString()?:""
        categoryHtmlUrl = parcel.readString()?:""
        displayOrder = parcel.readString()
    }

    /**
     * True only when both name and url are non-empty; blank text such as a single space still
     * counts.
     */
    fun hasNameAndUrl(): Boolean {
        return categoryName.length > 0 && categoryUrl.length > 0
    }

    fun setReserved(reserved: String) {
        // The value is not stored.
    }

    /**
     * For language "en" and categoryId "12", this gives "en-12".
     */
    fun composeId(): String = "$language-$categoryId"

    fun getId() = composeId()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(language)
        dest.writeString(categoryId)
        dest.writeString(categoryName)
        dest.writeString(categoryUrl)
        dest.writeString(categoryHtmlUrl)
        dest.writeString(displayOrder)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return StringBuffer().append("\n---------------\n")
            .append("id = ${getId()}\n")
            .append("language = ${language}\n")
            .append("categoryId = ${categoryId}\n")
            .append("categoryName = ${categoryName}\n")
            .append("catgegoryUrl = ${categoryUrl}\n")
            .append("categoryHtmlUrl = ${categoryHtmlUrl}\n")
            .append("displayOrder = ${displayOrder}\n").toString()
    }

    companion object {
        @JvmField val CREATOR = CategoryCreator()
    }

    class CategoryCreator: Parcelable.Creator<Category> {
        override fun createFromParcel(source: Parcel): Category = Category(source)
        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
    }

}

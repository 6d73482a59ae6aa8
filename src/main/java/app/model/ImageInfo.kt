/*
 * Carries one gallery image through a Parcel: writeToParcel writes the ImageUrl's two strings,
 * then title and description, and createFromParcel reads them back in that same order, turning a
 * null string into an empty one.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/** One image of an article's gallery, with the article title and its caption. */
data class ImageInfo(val imageUrl: ImageUrl, val title: String, val description: String) : Parcelable {
    fun hasImageUrl(): Boolean = imageUrl.hasUrl()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        imageUrl.writeToParcel(dest, flags)
        dest.writeString(title)
        dest.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageInfo> {
        override fun createFromParcel(source: Parcel) =
            ImageInfo(ImageUrl.createFromParcel(source), source.readString() ?: "", source.readString() ?: "")
        override fun newArray(size: Int) = arrayOfNulls<ImageInfo>(size)
    }
}

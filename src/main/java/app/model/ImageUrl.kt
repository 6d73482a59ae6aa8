/*
 * Parcelable pair of image addresses. The small address is written before the large one and read
 * back in that order, which ImageInfo relies on when it puts these two strings ahead of its own; a
 * null read becomes an empty string.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/** The small (standard) and large (high-res) address of one image; either may be empty. */
data class ImageUrl(val smallImageUrl: String, val largeImageUrl: String) : Parcelable {
    fun hasUrl(): Boolean = smallImageUrl.isNotEmpty() || largeImageUrl.isNotEmpty()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(smallImageUrl)
        dest.writeString(largeImageUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageUrl> {
        override fun createFromParcel(source: Parcel) = ImageUrl(source.readString() ?: "", source.readString() ?: "")
        override fun newArray(size: Int) = arrayOfNulls<ImageUrl>(size)
    }
}

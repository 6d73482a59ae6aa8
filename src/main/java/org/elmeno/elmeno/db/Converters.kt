/*
 * Room type converters: string lists are stored as one comma-joined text column, and GZippedData
 * values are stored as gzip-compressed bytes.
 */
package org.elmeno.elmeno.db

import androidx.room.TypeConverter
import app.media.GzipUtils
import app.model.GZippedData

object Converters {
    @TypeConverter
    @JvmStatic
    fun fromStringList(list: List<String>?): String? {
        return list?.joinToString(",")
    }

    @TypeConverter
    @JvmStatic
    fun toStringList(value: String?): List<String>? {
        // Example: "a,,null,b" becomes ["a", "b"]. An element that itself contained a comma comes
        // back as several elements.
        return value?.split(",")?.filter { !it.isBlank() && "null" != it}
    }

    @TypeConverter
    @JvmStatic
    fun bytesToData(byteArray: ByteArray): GZippedData {
        return GZippedData(GzipUtils.decompress(byteArray))
    }

    @TypeConverter
    @JvmStatic
    fun dataToBytes(data: GZippedData): ByteArray {
        // When compression returns null, an empty byte array is stored instead.
        return GzipUtils.compress(data.data) ?: ByteArray(0)
    }
}

package converter

import com.tickaroo.tikxml.TikXml
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

// Converter which uses tikxml to serialize instances of class T to HTTP bodies.

class TikXmlRequestBodyConverter<T>(private val tikXml: TikXml) : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        tikXml.write(buffer, value)
        // Reading the whole buffer gives a body of known length, sent as UTF-8 XML.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }

    companion object {
        private val MEDIA_TYPE = "application/xml; charset=UTF-8".toMediaType()
    }
}

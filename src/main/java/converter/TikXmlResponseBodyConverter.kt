/*
 * Pre-processes an XML response before TikXml reads it. The body is decoded as UTF-8, its
 * byte-order mark stripped, HTML entities unescaped and the text passed through wrapCdata. The
 * result is then re-wrapped as a new body and read into the requested class.
 */
package converter

import app.media.AppLogger
import app.media.ArticleHtmlParser
import app.ui.util.unescapeHtml
import com.tickaroo.tikxml.TikXml
import okhttp3.ResponseBody
import retrofit2.Converter
import java.nio.charset.Charset

// Converter which uses tikxml to de serialize HTTP bodies into their respective class T instances

class TikXmlResponseBodyConverter<T>(private val tikXml: TikXml, private val type: Class<T>) : Converter<ResponseBody, T> {

    override fun convert(responseBody: ResponseBody): T {
        val processedXML: String = ArticleHtmlParser.wrapCdata(
            ArticleHtmlParser.stripBom(responseBody.bytes().toString(Charset.forName("UTF-8")))
                .unescapeHtml()
        )

        AppLogger.log("PROCESS: \n$processedXML")

        // The processed string is re-wrapped with the original content type because tikXml.read
        // takes a source, not a string.
        val newBody = ResponseBody.create(responseBody.contentType(), processedXML)

        try {
            return tikXml.read(newBody.source(), type);
        }
        finally {
            // Both bodies are closed even when tikXml.read throws; bytes() has already consumed
            // the original.
            responseBody.close()
            newBody.close()
        }
    }
}

/*
 * Reads the whole response body as UTF-8 text and hands it to ArticleHtmlParser.parseSearchPage,
 * whose result becomes the SearchResponse.
 */
package converter

import app.media.ArticleHtmlParser
import model.SearchResponse
import okhttp3.ResponseBody
import retrofit2.Converter

class SearchResponseConverter: Converter<ResponseBody, SearchResponse?> {
    override fun convert(responseBody: ResponseBody): SearchResponse? {
        responseBody.use {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE buffers the entire body before any of it is read.
            source.request(Long.MAX_VALUE)

            val buffer = source.buffer()
            val html = buffer.clone().readString(Charsets.UTF_8)
            buffer.clear()
            return ArticleHtmlParser.parseSearchPage(html)
        }

    }
}

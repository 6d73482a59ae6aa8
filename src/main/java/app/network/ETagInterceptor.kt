/*
 * Network interceptor that reads the whole response body, inflating it first when it is
 * gzip-encoded. It inserts the ETag and Last-Modified header values as XML elements before the
 * last closing tag. The response is then rebuilt with the new byte length and no Content-Encoding.
 * The XML converter therefore sees the cache headers as children of the root element.
 */
package app.network

import okio.GzipSource
import okio.buffer
import okio.source
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.promisesBody
import java.io.ByteArrayInputStream

class ETagInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val response = chain.proceed(chain.request())

        // 添加响应头信息
        val eTag = response.header("ETag")?: ""
        val lastModified = response.header("Last-Modified")?: ""

        val body = response.body?.let {
            // A gzip-encoded body is inflated here, as the headers go into its text (a 304 has none).
            val gzip = "gzip".equals(response.header("Content-Encoding"), ignoreCase = true) && response.promisesBody()
            val source = if (gzip) GzipSource(it.source()).buffer() else it.source()
            source.request(Long.MAX_VALUE) // Buffer the entire body
            val buffer = source.buffer
            val bodyString = buffer.clone().readString(Charsets.UTF_8)
            // The text was read from a clone, so clearing drops the original bytes still held in
            // the source buffer.
            buffer.clear()

            // Insert the cache headers before the closing tag of the root element
            val customContent = "<ETag>$eTag</ETag><LastModified>$lastModified</LastModified>"
            // Example: "<a><b/></a>" becomes
            // "<a><b/><ETag>x</ETag><LastModified>y</LastModified></a>"; text with no "</" passes
            // through unchanged.
            val index = bodyString.lastIndexOf("</")
            val newbodyString = if (index != -1) {
                bodyString.substring(0, index) + customContent + bodyString.substring(index)
            } else {
                bodyString
            }

            // The length is counted in UTF-8 bytes, not characters, so it matches the body bytes
            // that follow.
            val contentBytes = newbodyString.toByteArray(Charsets.UTF_8)
            val contentLength = contentBytes.size.toLong()
            ByteArrayInputStream(contentBytes).run {
                response.newBuilder()
                    .removeHeader("Content-Encoding")
                    .header("Content-Length", contentLength.toString())
                    .body(ResponseBody.create(it.contentType(), contentLength, this.source().buffer()))
                    .build()
            }
        }

        // A response with no body is returned as it came.
        return body?: response
    }
}

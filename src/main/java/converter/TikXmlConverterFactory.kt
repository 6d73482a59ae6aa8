/*
 * Plugs TikXml into Retrofit. Request bodies of any type are written as XML by
 * TikXmlRequestBodyConverter. Responses whose type is a plain Class are read by
 * TikXmlResponseBodyConverter with the same TikXml instance. createDefault builds that instance
 * with exceptionOnUnreadXml turned off.
 */
package converter

import com.tickaroo.tikxml.TikXml
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class TikXmlConverterFactory(val tikXml: TikXml) : Converter.Factory() {
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // There is no type check here, unlike responseBodyConverter, so every request body type is
        // passed to TikXml.
        return TikXmlRequestBodyConverter<Any>(tikXml)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type is Class<*>) return TikXmlResponseBodyConverter(tikXml, type);
        return null //nothing to do here
    }

    companion object {
        fun createDefault(): TikXmlConverterFactory{
            // With exceptionOnUnreadXml off, XML content that has no mapping is skipped instead of
            // failing the read.
            return create(TikXml.Builder().exceptionOnUnreadXml(false).build())
        }

        fun create(tikXml: TikXml): TikXmlConverterFactory{
            return TikXmlConverterFactory(tikXml)
        }
    }
}

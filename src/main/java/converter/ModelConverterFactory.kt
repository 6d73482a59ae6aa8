/*
 * Retrofit converter factory that answers response types with SearchResponseConverter, so bodies
 * are parsed as HTML search pages.
 */
package converter

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

// This converter converts ResponseBody into SearchResponse model

class ModelConverterFactory : Converter.Factory() {

    companion object {
        fun create() = ModelConverterFactory()
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Any plain Class return type gets a new SearchResponseConverter; parameterized types get
        // null, so Retrofit asks its next factory.
        return if (type is Class<*>) SearchResponseConverter() else null
    }


}

/*
 * Turns a Retrofit result, or an error thrown before any result exists, into a success with a
 * body, an empty result or an error with a message. fromResponse first reads the network-level
 * status to decide whether the data is fresh. It then splits on isSuccessful. Callers match on the
 * sealed ApiResponse type instead of checking status codes themselves.
 */
package app.network

import app.media.AppLogger
import retrofit2.Response

sealed class ApiResponse<T> {
    companion object Factory {
        fun <T> error(error: Throwable): ApiErrorResponse<T> {
            return ApiErrorResponse(error.message ?: "unknown error")
        }

        fun <T> fromResponse(response: Response<T>): ApiResponse<T> {
            AppLogger.log(
                "\n******ApI********1[${response.code()}]: ${response?.raw()?.networkResponse?.code ?: "NULl"}"
            )

            // networkResponse is null when OkHttp served the result wholly from its cache, so code
            // is null and no error prefix is added.
            val code = response.raw().networkResponse?.code
            val errorCode = if (code == null) "" else "ERROR: $code\n"
            // Only a 200 from the network counts as new data, so a result served only from the
            // cache always leaves this false.
            val isNewData = code == 200

            AppLogger.log("******ApI********3: $isNewData")
            AppLogger.log("******ApI********4: response.isSuccessful = " + response.isSuccessful)
            if (response.isSuccessful) {
                val body = response.body()
                // A 204 or a null body gives ApiEmptyResponse rather than a success with no
                // content.
                return if (response.body() == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    ApiSuccessResponse(body = body!!, isNewData = isNewData)
                }
            } else {
                val errorMsg = response.errorBody()?.string()
                val msg = if (errorMsg.isNullOrEmpty()) {
                    response.message()
                } else {
                    errorMsg
                }
                // A failed result whose text is Not Modified, in any letter case, is treated as
                // empty rather than as an error.
                return if ("Not Modified".equals(msg, ignoreCase = true)) {
                    /**
                     * 304: Not Modified, Valid, the content did not change and the caching service can return its cached copy.
                     */
                    ApiEmptyResponse()
                } else {
                    // Example: a network code of 500 with an error body of oops gives "ERROR:
                    // 500\noops"; a failure with no network response carries no prefix.
                    ApiErrorResponse(errorCode + msg)
                }
            }
        }
    }
}

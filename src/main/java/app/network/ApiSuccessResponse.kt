/*
 * Success variant holding the parsed body and the fresh-from-network flag.
 */
package app.network

data class ApiSuccessResponse<T> (val body: T, val isNewData: Boolean): ApiResponse<T>()

/*
 * Failure variant of ApiResponse, carrying only a readable error message.
 */
package app.network

data class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()

package app.network

/** A successful response without a body, or a 304 Not Modified. */
class ApiEmptyResponse<T> : ApiResponse<T>()

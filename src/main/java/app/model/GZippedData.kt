package app.model

/** Text stored gzipped in the database (see Converters). */
data class GZippedData(val data: String?)

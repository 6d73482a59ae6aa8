/*
 * The three loading states a Resource can be in.
 */
package app.model

enum class ResourceStatus {
    SUCCESS, ERROR, LOADING
}

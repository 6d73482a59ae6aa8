/*
 * The three things that can be done with a FileInfo's file.
 */
package app.model

enum class FileAction {
    ACTION_DOWNLOAD, ACTION_DELETE, ACTION_OPEN
}

/*
 * Re-queues a download for the article at the activity's current position after first deleting the
 * file at the given path; a null article date is sent as an empty string.
 */
package org.elmeno.elmeno.ui.detail

import util.file.FileManager

internal class DownloadArticleAction(
    private val filePath: String,
    private val activity: ArticleDetailActivity,
    private val url: String
) : Function0<Unit> {
    override fun invoke() {
        FileManager.deleteFile(filePath)
        activity.run {
            downloadViewModel.addTaskAgain(
                this@DownloadArticleAction.url,
                checkNetworkAccess(), articles[currentPosition].articleName,
                articles[currentPosition].articleDate ?: ""
            )
        }

    }
}

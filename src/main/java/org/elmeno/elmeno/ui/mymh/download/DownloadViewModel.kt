/*
 * Drives a download list: a paged list of download entries, and coroutine download jobs started,
 * stopped, cleared or deleted through the repository. Each running job is kept in a map under the
 * hash code of its file URL, so later calls can cancel it. Every stop, clear and delete path
 * cancels the matching map entries and drops them from the map. pagedList stays empty until
 * refresh() is first called.
 */
package org.elmeno.elmeno.ui.mymh.download

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.download.DownloadEntity
import util.file.FileManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.elmeno.elmeno.util.extention.CoroutineViewModel
import app.repo.DownloadRepository

class DownloadViewModel(private val repository: DownloadRepository) : CoroutineViewModel() {

    /**
     * Returns a new DownloadViewModel for any requested modelClass; the unchecked cast assumes the
     * caller asked for this type.
     */
    class Factory(private val repository: DownloadRepository) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return DownloadViewModel(repository) as T
        }

    }

    private val refreshTrigger = MutableLiveData<Boolean>()

    val pagedList = Transformations.switchMap(refreshTrigger) { buildPagedList() }
    /**
     * 任务管理器
     */
    private val jobs = hashMapOf<Int, Job>()

    /**
     * Pages of 6 with placeholders enabled, so the list reports the full count and rows that are
     * not loaded yet are null.
     */
    private fun buildPagedList(): LiveData<PagedList<DownloadEntity>> = LivePagedListBuilder(
        repository.getDownloadFactory(), PagedList.Config.Builder().setPageSize(6).setEnablePlaceholders(true).build()
    ).build()

    val managerList = MutableLiveData<DownloadEntity>().apply {}

    val statistic = MutableLiveData<Int>()

    /**
     * 新开一个协程下载，任务添加至管理器
     *
     */
    private fun downloadIt(
        fileUrl: String, filePath: String, resume: Boolean, articleName: String, articleDate: String
    ) = launch {
        // An empty filePath means the path is derived from the URL; addTask always passes "",
        // while doDownloadAll passes the stored path.
        val path = if (filePath.isNotEmpty()) filePath else FileManager.getDownloadPath(fileUrl)
        repository.downloadOrResume(fileUrl, path, resume, articleName, articleDate)
    }.also { jobs[fileUrl.hashCode()] = it }

    /**
     * add download task
     */
    fun addTask(fileUrl: String, resume: Boolean, articleName: String, articleDate: String) {
        // The launched coroutine starts downloadIt's own coroutine, and only that inner job is
        // stored in the map.
        launch { downloadIt(fileUrl, "", resume, articleName, articleDate) }
    }

    /**
     * clear all tasks in the repository and cancel all running download jobs
     *
     */
    fun clearAll() {
        // The database clear runs asynchronously, while the local jobs are cancelled right away on
        // the calling thread.
        launch {
            repository.clearAllInDb()
        }.run { jobs.forEach { it.value.cancel() }.also { jobs.clear() } }
    }

    /**
     * clear it with fileUrl in DownloadTask
     *
     */
    fun clearIt(fileUrl: String) {
        launch {
            repository.clearItInDb(fileUrl)
        }.run {
            jobs[fileUrl.hashCode()]?.cancel().also { jobs.remove(fileUrl.hashCode()) }
        }
    }

    /**
     * delete the downloaded file and reset its download state
     *
     */
    fun deleteFile(filePath: String, fileUrl: String) {
        // The running job is cancelled before the file is deleted and its state reset.
        jobs[fileUrl.hashCode()]?.cancel().also { jobs.remove(fileUrl.hashCode()) }
        launch {
            FileManager.deleteFile(filePath)
            repository.resetDownloadState(fileUrl)
        }
    }

    fun deleteAllFiles() {
        jobs.forEach { it.value.cancel() }.also { jobs.clear() }
        launch {
            repository.loadAllDownloadBySync().forEach {
                // For a preparing or downloading entry, stopIt launches its cancel first, and the
                // 100 ms pause runs before that file is deleted.
                if (it.downloadState == DownloadState.PREPARE.ordinal || it.downloadState == DownloadState.DOWNLOAD.ordinal) {
                    stopIt(it.fileUrl)
                    delay(100)
                }
                FileManager.deleteFile(it.filePath)
                repository.resetDownloadState(it.fileUrl)
            }
        }
    }

    /**
     * start all waiting or stopped download tasks
     *
     */
    fun doDownloadAll(resume: Boolean) {
        launch {
            // Only waiting or stopped entries restart, each reusing its stored path and the same
            // resume flag.
            repository.loadAllDownloadBySync().filter {
                it.downloadState == DownloadState.WAIT.ordinal || it.downloadState == DownloadState.STOP.ordinal
            }.forEach {
                downloadIt(it.fileUrl, it.filePath, resume, it.articleName, it.articleDate)
            }
        }
    }

    fun doNextDownload() {
        launch {
            // Starts only the first waiting entry, always with resume true and a path derived from
            // its URL.
            repository.loadAllDownloadBySync().firstOrNull {
                it.downloadState == DownloadState.WAIT.ordinal
            }?.let { addTask(it.fileUrl, true, it.articleName, it.articleDate) }
        }
    }

    /**
     * load DownloadState statistic
     *
     */

    fun getStatisticOfDownloadState(downloadState: Int) {
        launch {
            // postValue lets the count be set from whichever thread the coroutine runs on.
            statistic.postValue(repository.getStatisticOfDownloadState(downloadState))
        }
    }

    fun refresh() {
        // Re-assigning the same value re-emits it, so the switchMap builds a fresh paged list.
        // pagedList emits nothing until this is first called, since refreshTrigger starts unset.
        refreshTrigger.value = refreshTrigger.value
    }

    /**
     * The lock covers only launching and clearing the map; cancelAllCall runs later, outside it.
     */
    @Synchronized
    fun stopAll() {
        launch {
            repository.cancelAllCall()
        }.run {
            jobs.forEach { it.value.cancel() }.also { jobs.clear() }
        }
    }

    /**
     * Unlike clearIt, this leaves the stored entry in place and only cancels the call and the
     * local job.
     */
    fun stopIt(fileUrl: String) {
        launch {
            repository.cancelCall(fileUrl)
        }.run {
            jobs[fileUrl.hashCode()]?.cancel().also { jobs.remove(fileUrl.hashCode()) }
        }
    }

}

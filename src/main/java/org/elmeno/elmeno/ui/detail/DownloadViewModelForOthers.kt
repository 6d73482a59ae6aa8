/*
 * Starts file downloads on the view model's coroutine scope and checks whether a URL was
 * downloaded before. Each public method launches its own coroutine and returns at once. Only the
 * duplicate check reports back, through duplicateCheckResult.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.launch
import app.repo.DownloadRepository
import org.elmeno.elmeno.util.extention.CoroutineViewModel
import util.file.FileManager

class DownloadViewModelForOthers(
        private val repository: DownloadRepository) : CoroutineViewModel() {

    class Factory(private val repository: DownloadRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return DownloadViewModelForOthers(repository) as T
        }
    }

    /**
     * Holds the latest answer from checkDownloadDuplicated. It is null until the first check
     * completes.
     */
    val duplicateCheckResult = MutableLiveData<Boolean>()

    fun addTask(fileUrl : String, resume:Boolean, articleName:String, articleDate:String){
        // Runs in its own coroutine, so callers get no completion or error signal from this
        // method.
        launch {
            // The local file path is derived from the URL itself.
            repository.downloadOrResume(fileUrl,FileManager.getDownloadPath(fileUrl),resume, articleName, articleDate)
        }
    }

    /** Downloads a finished file anew: its record goes first, or the repository would skip it. */
    fun addTaskAgain(fileUrl : String, resume:Boolean, articleName:String, articleDate:String){
        launch {
            repository.clearItInDb(fileUrl)
            // Runs only after clearItInDb returns. It then launches the download in a further,
            // separate coroutine.
            addTask(fileUrl, resume, articleName, articleDate)
        }
    }

    fun checkDownloadDuplicated(fileUrl:String){
        launch {
            // Each finished check overwrites the previous answer.
            duplicateCheckResult.value = repository.checkDownloadDuplicated(fileUrl)
        }
    }

}

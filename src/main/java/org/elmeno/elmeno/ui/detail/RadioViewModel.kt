/*
 * Looks up a radio article's mp3 URL from an XML URL in a coroutine and publishes it in mp3Url for
 * observers.
 */
package org.elmeno.elmeno.ui.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.launch
import app.repo.NewsRepository
import org.elmeno.elmeno.util.extention.CoroutineViewModel

class RadioViewModel(private val repository: NewsRepository)
    : CoroutineViewModel() {

    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RadioViewModel(repository) as T
        }
    }

    val mp3Url = MutableLiveData<String>()

    /**
     * Returns the launched Job. mp3Url changes only when the repository call returns, and each
     * call overwrites the previous URL.
     */
    fun loadRadioArticleMp3Url(xmlUrl :String) = launch {
        mp3Url.value= repository.getRadioArticleMp3Url(xmlUrl)
    }

}

package org.elmeno.elmeno.ui.mymh.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.model.SearchEngine
import app.repo.NewsRepository

/**
 * Shared by the main screen and the My page: a language change set here restarts the main screen
 * and relabels the My page tabs.
 */
class SettingsViewModel(private val repository: NewsRepository) : ViewModel() {
    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SettingsViewModel(repository) as T
        }
    }

    private val loading = MutableLiveData<Boolean>()

    val languageChanged: LiveData<Boolean> = loading

    fun languageLoaded(): LiveData<Boolean> = loading

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    /** Number of stored category lists of that language; 0 means nothing to show offline. */
    fun getCountByLanguage(language: SearchEngine): LiveData<Int> = repository.getCountByLanguage(language)
}

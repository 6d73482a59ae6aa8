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

    private val languageChange = MutableLiveData<Boolean>()

    val languageChanged: LiveData<Boolean> = languageChange

    fun languageLoaded(): LiveData<Boolean> = languageChange

    fun setLanguageChanged(changed: Boolean) {
        languageChange.value = changed
    }

    /** Number of stored category lists of that language; 0 means nothing to show offline. */
    fun getCountByLanguage(language: SearchEngine): LiveData<Int> = repository.getCountByLanguage(language)
}

/*
 * Holds a private LiveData for language-change events. The nested Factory fetches a NewsRepository
 * through getInstance and passes it to the constructor. The model must be built through that
 * factory, because it has no no-argument constructor.
 */
package org.elmeno.elmeno.ui.mymh

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repo.NewsRepository

class LanguageChangeViewModel(
    repository: NewsRepository
) : ViewModel() {
    private val languageChangeData = MutableLiveData<Any>()

    class Factory(
    ) : ViewModelProvider.NewInstanceFactory() {
        private val repository = NewsRepository.getInstance()
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LanguageChangeViewModel(repository) as T
        }
    }
}

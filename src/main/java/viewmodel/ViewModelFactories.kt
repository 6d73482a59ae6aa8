package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repo.DownloadRepository
import app.repo.NewsRepository
import app.repo.SearchRepository
import org.elmeno.elmeno.ui.mymh.MyMhViewModel
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkViewModel
import org.elmeno.elmeno.ui.mymh.download.DownloadViewModel
import org.elmeno.elmeno.ui.mymh.setting.SettingsViewModel
import org.elmeno.elmeno.ui.search.SearchViewModel

/** One factory for every view model; the names below are those the screens call it by. */
object ViewModelFactories {
    private val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            MyMhViewModel::class.java -> MyMhViewModel()
            SettingsViewModel::class.java -> SettingsViewModel(NewsRepository.getInstance())
            BookmarkViewModel::class.java -> BookmarkViewModel(NewsRepository.getInstance())
            DownloadViewModel::class.java -> DownloadViewModel(DownloadRepository.getInstance())
            SearchViewModel::class.java -> SearchViewModel(SearchRepository.getOrCreate(20))
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
    }

    fun myMhFactory(): ViewModelProvider.Factory = factory
    fun settingsFactory(): ViewModelProvider.Factory = factory
    fun getFactory(): ViewModelProvider.Factory = factory
    fun provideFactory(): ViewModelProvider.Factory = factory
    fun provideViewModelFactory(): ViewModelProvider.Factory = factory
    fun searchFactory(): ViewModelProvider.Factory = factory
    fun searchResultFactory(): ViewModelProvider.Factory = factory
}

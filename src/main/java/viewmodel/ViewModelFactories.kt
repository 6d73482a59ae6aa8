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

/**
 * The app's ViewModels over the shared repositories. One factory serves every screen: it picks
 * the ViewModel's own Factory by the class asked for; each provider name returns it.
 */
object ViewModelFactories {
    private const val SEARCH_PAGE_SIZE = 20

    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val news by lazy { NewsRepository.getInstance() }
            val download by lazy { DownloadRepository.getInstance() }
            val vmFactory: ViewModelProvider.Factory = when (modelClass) {
                MyMhViewModel::class.java -> MyMhViewModel.Factory()
                SettingsViewModel::class.java -> SettingsViewModel.Factory(news)
                BookmarkViewModel::class.java -> BookmarkViewModel.Factory(news)
                DownloadViewModel::class.java -> DownloadViewModel.Factory(download)
                SearchViewModel::class.java -> SearchViewModel.Factory(SearchRepository.getOrCreate(SEARCH_PAGE_SIZE))
                else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
            return vmFactory.create(modelClass)
        }
    }

    fun myMhFactory(): ViewModelProvider.Factory = factory
    fun settingsFactory(): ViewModelProvider.Factory = factory
    fun getFactory(): ViewModelProvider.Factory = factory
    fun provideFactory(): ViewModelProvider.Factory = factory
    fun provideViewModelFactory(): ViewModelProvider.Factory = factory
    fun searchFactory(): ViewModelProvider.Factory = factory
    fun searchResultFactory(): ViewModelProvider.Factory = factory
}

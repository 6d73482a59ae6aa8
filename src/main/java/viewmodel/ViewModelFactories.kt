package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repo.NewsRepository
import org.elmeno.elmeno.ui.MainViewModel
import org.elmeno.elmeno.ui.news.HotNewsViewModel
import org.elmeno.elmeno.ui.news.OtherNewsItemViewModel
import org.elmeno.elmeno.ui.news.TodayNewsViewModel

/**
 * The app's ViewModels over the shared repositories. One factory serves every screen: it picks
 * the ViewModel's own Factory by the class asked for; each provider name returns it.
 */
object ViewModelFactories {
    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val news by lazy { NewsRepository.getInstance() }
            val vmFactory: ViewModelProvider.Factory = when (modelClass) {
                MainViewModel::class.java -> MainViewModel.Factory(news)
                TodayNewsViewModel::class.java -> TodayNewsViewModel.Factory(news)
                HotNewsViewModel::class.java -> HotNewsViewModel.Factory(news)
                OtherNewsItemViewModel::class.java -> OtherNewsItemViewModel.Factory(news)
                else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
            return vmFactory.create(modelClass)
        }
    }

    fun provideMainViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideSettingsViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideDownloadViewModelFactory(): ViewModelProvider.Factory = factory
    fun getFactory(): ViewModelProvider.Factory = factory
    fun factory(): ViewModelProvider.Factory = factory
}

package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repo.NewsRepository
import org.elmeno.elmeno.ui.MainViewModel
import org.elmeno.elmeno.ui.news.HotNewsViewModel
import org.elmeno.elmeno.ui.news.OtherNewsItemViewModel
import org.elmeno.elmeno.ui.news.TodayNewsViewModel

/** The view models' factory: one factory that builds whichever class it is asked for. */
object ViewModelFactories {
    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val repository = NewsRepository.getInstance()
            return when (modelClass) {
                MainViewModel::class.java -> MainViewModel.Factory(repository)
                TodayNewsViewModel::class.java -> TodayNewsViewModel.Factory(repository)
                HotNewsViewModel::class.java -> HotNewsViewModel.Factory(repository)
                OtherNewsItemViewModel::class.java -> OtherNewsItemViewModel.Factory(repository)
                else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
            }.create(modelClass)
        }
    }

    fun provideMainViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideSettingsViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideDownloadViewModelFactory(): ViewModelProvider.Factory = factory
    fun getFactory(): ViewModelProvider.Factory = factory
    fun factory(): ViewModelProvider.Factory = factory
}

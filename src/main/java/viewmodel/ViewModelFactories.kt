/*
 * Routes every ViewModel creation through one shared ViewModelProvider.Factory. create matches the
 * requested class against a fixed when table and builds that ViewModel's nested Factory with the
 * repository it needs. It then hands the actual construction to that factory. Every accessor at
 * the bottom returns this same instance, so which one a screen calls makes no difference to the
 * result. A class missing from the table throws IllegalArgumentException.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repo.DownloadRepository
import app.repo.NewsRepository
import app.repo.SearchRepository
import org.elmeno.elmeno.ui.MainViewModel
import org.elmeno.elmeno.ui.detail.ArticleDetailActivityForSourceCategoryOfOthersViewModel
import org.elmeno.elmeno.ui.detail.ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel
import org.elmeno.elmeno.ui.detail.ArticleDetailActivityForSourceOthersViewModel
import org.elmeno.elmeno.ui.detail.ArticleDetailActivityForSourceSearchViewModel
import org.elmeno.elmeno.ui.detail.ArticleDetailActivityViewModel
import org.elmeno.elmeno.ui.detail.DownloadViewModelForOthers
import org.elmeno.elmeno.ui.detail.RadioViewModel
import org.elmeno.elmeno.ui.news.HotNewsViewModel
import org.elmeno.elmeno.ui.news.OtherNewsItemViewModel
import org.elmeno.elmeno.ui.news.TodayNewsViewModel
import org.elmeno.elmeno.ui.search.SearchViewModel
import org.elmeno.elmeno.ui.mymh.MyMhViewModel
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkViewModel
import org.elmeno.elmeno.ui.mymh.download.DownloadViewModel
import org.elmeno.elmeno.ui.mymh.setting.SettingsViewModel

/**
 * The app's ViewModels over the shared repositories. One factory serves every screen: it picks
 * the ViewModel's own Factory by the class asked for; each provider name returns it.
 */
object ViewModelFactories {
    /**
     * Passed to SearchRepository.getOrCreate each time a SearchViewModel is created.
     */
    private const val SEARCH_PAGE_SIZE = 20

    /**
     * The factory has no fields, so it keeps no ViewModels itself; reuse across configuration
     * changes is left to the ViewModelProvider's own store.
     */
    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Lazy delegates mean each repository's getInstance runs only if the chosen branch
            // reads it. For example, DownloadViewModel never touches NewsRepository, and
            // MyMhViewModel touches neither repository.
            val news by lazy { NewsRepository.getInstance() }
            val download by lazy { DownloadRepository.getInstance() }
            // Class objects are compared by equality, so a subclass of a listed ViewModel does not
            // match and falls through to the else branch.
            val vmFactory: ViewModelProvider.Factory = when (modelClass) {
                ArticleDetailActivityViewModel::class.java -> ArticleDetailActivityViewModel.Factory(news)
                ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel::class.java ->
                    ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel.Factory(news)
                ArticleDetailActivityForSourceCategoryOfOthersViewModel::class.java ->
                    ArticleDetailActivityForSourceCategoryOfOthersViewModel.Factory(news)
                ArticleDetailActivityForSourceOthersViewModel::class.java -> ArticleDetailActivityForSourceOthersViewModel.Factory(news)
                ArticleDetailActivityForSourceSearchViewModel::class.java -> ArticleDetailActivityForSourceSearchViewModel.Factory(news)
                RadioViewModel::class.java -> RadioViewModel.Factory(news)
                DownloadViewModelForOthers::class.java -> DownloadViewModelForOthers.Factory(download)
                // This branch calls SearchRepository.getOrCreate directly, not through a lazy
                // value.
                SearchViewModel::class.java -> SearchViewModel.Factory(SearchRepository.getOrCreate(SEARCH_PAGE_SIZE))
                MainViewModel::class.java -> MainViewModel.Factory(news)
                TodayNewsViewModel::class.java -> TodayNewsViewModel.Factory(news)
                HotNewsViewModel::class.java -> HotNewsViewModel.Factory(news)
                OtherNewsItemViewModel::class.java -> OtherNewsItemViewModel.Factory(news)
                // MyMhViewModel's factory takes no repository.
                MyMhViewModel::class.java -> MyMhViewModel.Factory()
                SettingsViewModel::class.java -> SettingsViewModel.Factory(news)
                BookmarkViewModel::class.java -> BookmarkViewModel.Factory(news)
                DownloadViewModel::class.java -> DownloadViewModel.Factory(download)
                else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
            // The chosen factory gets the same modelClass it was picked for, so its result has the
            // type the caller asked for.
            return vmFactory.create(modelClass)
        }
    }

    /**
     * Every accessor from here down returns the one factory object above.
     */
    fun provideDetailViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideDetailDownloadViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideDetailRadioViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideDetailSearchViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideTodayNewsSourceViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideCategoryOfOthersSourceViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideOthersSourceViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideSearchSourceViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideDownloadViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideRadioViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideSearchViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideMainViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideSettingsViewModelFactory(): ViewModelProvider.Factory = factory
    fun provideFactory(): ViewModelProvider.Factory = factory
    fun getFactory(): ViewModelProvider.Factory = factory
    fun factory(): ViewModelProvider.Factory = factory
    fun searchFactory(): ViewModelProvider.Factory = factory
    fun searchResultFactory(): ViewModelProvider.Factory = factory
    fun myMhFactory(): ViewModelProvider.Factory = factory
    fun settingsFactory(): ViewModelProvider.Factory = factory
}

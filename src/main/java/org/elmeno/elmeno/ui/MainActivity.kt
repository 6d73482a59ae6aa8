/*
 * Hosts the app's main screen: a four-page pager of news, other categories, search and the
 * `MyMhFragment` page, driven by a bottom navigation bar. On start it resolves the context
 * language, shows a loading screen, and hands that language to `MainViewModel`; a successful
 * category result is stored through `setCategoryInDb`, and the category list observer later builds
 * the data each page needs and installs a fresh pager adapter. The bottom navigation bar and the
 * pager are kept in step with each other, and each move between pages hides the slide-out panels
 * of the other and search pages. Once a network connection is first reported, two timers start
 * periodic refreshes on the UI thread. Leaving the app takes a second back press within two
 * seconds and then a check of running downloads before `finish()` is called.
 */
package org.elmeno.elmeno.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.toSpannable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.article.cache.CategoryEntity
import viewmodel.ViewModelFactories
import app.media.AppLogger
import app.media.ResourceStrings
import app.model.Resource
import app.model.ResourceStatus
import app.model.SearchEngine
import app.search.LanguageConfig
import app.ui.util.applyNightMode
import app.ui.util.createDefaultFontSpannableString
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedSpannable
import app.ui.util.getThemeColor
import app.ui.util.setButtonLocalizedText
import app.ui.util.setTextViewString
import app.ui.util.showLocalizedFormattedConfirmDialog
import app.ui.util.showLocalizedToast
import app.ui.util.setProgressColor
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivityMainBinding
import org.elmeno.elmeno.ui.mymh.MyMhFragment
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import org.elmeno.elmeno.ui.mymh.download.DownloadViewModel
import org.elmeno.elmeno.ui.mymh.setting.SettingsViewModel
import org.elmeno.elmeno.ui.news.OtherNewsFragment
import org.elmeno.elmeno.ui.news.TodayNewsFragment
import org.elmeno.elmeno.ui.search.SearchFragment
import org.elmeno.elmeno.util.extention.ConnectionLiveData
import org.elmeno.elmeno.vo.news.Category
import java.util.ArrayList
import java.util.Timer
import kotlin.concurrent.timer

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var categoryPagerAdapter: CategoryPagerAdapter
    /**
     * Each view model comes from its own factory in `ViewModelFactories` and is scoped to this
     * activity.
     */
    private val viewModel: MainViewModel by viewModels { ViewModelFactories.provideMainViewModelFactory() }
    private val settingsViewModel: SettingsViewModel by viewModels { ViewModelFactories.provideSettingsViewModelFactory() }
    private val downloadViewModel: DownloadViewModel by viewModels { ViewModelFactories.provideDownloadViewModelFactory() }

    /**
     * Time in epoch milliseconds of the last back press that showed the exit toast. Starting at 0
     * means the first press always shows the toast.
     */
    private var lastBackPressed: Long = 0
    /**
     * Both timers stay null until a connection is seen, and `cancelTimers` resets them to null
     * again.
     */
    private var mainRefreshTimer: Timer? = null
    private var pagerRefreshTimer: Timer? = null
    /**
     * Set only in `onCategoriesChanged`, so any code that reads it before the first accepted
     * category list would throw.
     */
    private lateinit var categories: MutableList<Category>
    /**
     * This one list instance is cleared and refilled by `buildMainCategories` and handed to the
     * other-news fragment, so rebuilding it changes the data that fragment was given.
     */
    private val mainCategories = mutableListOf<Category>()
    /**
     * Assigned only when the category list contains the id `jinriwenzhang`; page 0 cannot be
     * created until then.
     */
    private lateinit var categoryTodayNews: Category
    private lateinit var language: SearchEngine

    /**
     * When true, each newly accepted category list also pushes fresh data into the existing pages
     * and returns the pager to page 0.
     */
    @Volatile
    private var categoriesPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before `super.onCreate` and before inflation, so whatever it sets is already in
        // effect when the layout is built.
        applyNightMode()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadLanguage()
        // `canInitialize` returns true unconditionally, so setup always continues into
        // `initActivity`.
        if (!canInitialize()) return

        initActivity()
    }

    /**
     * Cancelling the timers here stops their non-daemon threads from posting refreshes to a
     * destroyed activity.
     */
    override fun onDestroy() {
        binding.viewpager.removeAllViews()
        cancelTimers()
        super.onDestroy()
    }

    private fun loadLanguage() {
        language = getContextLanguage()
    }

    private fun canInitialize(): Boolean {
        return true
    }

    private fun initActivity() {
        println("PROCESS: MainActivity -> initActivity()")
        applyStatusBarColor()
        // The pager and bottom bar stay hidden behind the spinner until `onCategoriesChanged`
        // accepts a non-empty list in the current language.
        showLoadingState(true, "".toSpannable())
        setupListeners()
        initViewModel()
        observeNetwork()
    }

    /**
     * `Window.statusBarColor` exists from API 21 (Lollipop), so older devices keep the theme's
     * default color.
     */
    private fun applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            when {
                // `Resources.getColor(int, Theme)` exists only from API 23, so API 21 and 22 go
                // through `ResourcesCompat` instead.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    window.statusBarColor = resources.getColor(R.color.colorPrimary, theme)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    window.statusBarColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)
                }
                else -> { return }
            }
        }
    }

    private fun observeNetwork() {
        ConnectionLiveData().observe(this) {
            onConnectionChanged(it)
        }
    }

    /**
     * The flag is stored in the companion object, so it survives activity restarts and is readable
     * through `isConnected()`. A disconnect only clears the flag; timers that are already running
     * keep going.
     */
    private fun onConnectionChanged(nw: ConnectionLiveData.ConnectionState) {
        if (nw.isConnected) {
            isNetworkConnected = true
            AppLogger.log("PROCESS- NET[${Build.VERSION.SDK_INT}]: isConnected = $isNetworkConnected")
            refreshOnNetwork()
        } else {
            isNetworkConnected= false
            AppLogger.log("PROCESS- NET[${Build.VERSION.SDK_INT}]: isConnected = $isNetworkConnected")
        }
    }

    /**
     * The retry button puts the spinner back and asks the view model to reload for the current
     * language; the answer arrives through the observers registered in `initViewModel`.
     */
    private fun setupListeners() {
        binding.btmNav.setOnNavigationItemSelectedListener(navListener)

        binding.viewpager.registerOnPageChangeCallback(onPageChange)

        binding.includeLoadingState.btnRetry.setOnClickListener {
            showLoadingState(true, "".toSpannable())
            viewModel.retryLanguage()
        }

        val color = R.color.colorAccent.getThemeColor(this, theme)
        binding.includeLoadingState.pbProgress.setProgressColor(color)

        applySettings()
    }

    /**
     * Localizes the bottom navigation titles and the retry button text for the stored language.
     */
    private fun applySettings() {
        val navTitle = ResourceStrings.getStringArray(this, language.localName,
            R.array.bottom_navigation_title)
        // If the title array is missing or empty, the menu keeps its layout titles and only a log
        // entry is written.
        if (navTitle == null || navTitle.isEmpty()) {
            AppLogger.log("PROCESS: ERROR ---> MA.applySettings()")
        } else {
            // Titles are matched to menu items by index, so they are applied only when the array
            // has exactly one entry per menu item.
            if (navTitle.size == binding.btmNav.menu.size()) {
                val menu = binding.btmNav.menu
                for (m in 0 until menu.size()) {
                    val it = menu.getItem(m)
                    it.title = createDefaultFontSpannableString(navTitle[m])
                }
            } else {
                AppLogger.log("PROCESS: ERROR ---> MA.applySettings()")
            }
        }

        val errMsg = binding.includeLoadingState.tvErrorMsg.text.toString()

        binding.includeLoadingState.btnRetry.text = getLocalizedSpannable(language, R.string.retry_for_data)
        binding.includeLoadingState.tvErrorMsg.setTextViewString(errMsg)
    }

    /**
     * Registers the category, language and download observers, then passes the language to the
     * view model, which starts the category load.
     */
    private fun initViewModel() {
        AppLogger.log("PROCESS: MainActivity --> initViewModel()")
        viewModel.getCategoryState().observe(this) {
            onCategoryStateChanged(it)
        }

        viewModel.getCategories().observe(this) {
            onCategoriesChanged(it)
        }

        settingsViewModel.languageChanged.observe(this) {
            onLanguageChanged(it)
        }

        viewModel.setLanguage(this.language)

        downloadViewModel.statistic.observe(this) { downloadingNum ->
            onDownloadingChanged(downloadingNum)
        }
    }

    /**
     * Called with the count of active downloads once the exit flow asks for it. A null count
     * finishes immediately, a count of 0 or less finishes, and a positive count asks for
     * confirmation first.
     */
    private fun onDownloadingChanged(downloadingNum: Int?) {
        fun cancelDownloading() {
            AppLogger.log("stopService()")

            downloadViewModel.stopAll()

            // The 200 ms delay gives `stopAll()` time to take effect before the activity finishes;
            // the delay is posted on the main looper, so `finish()` runs on the UI thread.
            Handler(Looper.getMainLooper()).postDelayed({ finishApp() }, 200L)
        }

        if (downloadingNum == null) { finishApp(); return }

        AppLogger.log("---还有 $downloadingNum 个正在下载中！！")

        // Example: with 3 downloads running, the dialog message is formatted with "3", and only
        // the positive button stops the downloads and exits.
        if (downloadingNum > 0) {
            this.showLocalizedFormattedConfirmDialog(language,
                messageId = R.string.exit_app_on_downloading_apps, formatArgs = arrayOf(downloadingNum.toString()),
                positiveButtonId = R.string.button_name_exit, povAction = { cancelDownloading() })
        } else {
            finishApp()
        }
    }

    /**
     * Handles the category list coming from the view model. An empty or null list shows an error
     * screen, and a list whose first entry is tagged with another language is ignored.
     */
    private fun onCategoriesChanged(categoryData: List<Category>?) {
        if (categoryData == null || categoryData.isEmpty()) {
            showLoadingState(false, "获取主类别列表失败".toSpannable())
            return
        }

        // 忽略與目前語言不符的資料
        if (language.localName != categoryData.first().language) {
            AppLogger.log("PROCESS: MA -> categories()?.observe 出現不符合要求的數據，忽略...")

            return
        }

        // The data is accepted from here on: the spinner is hidden and the content views are
        // shown.
        showLoadingState(false, "".toSpannable())

        categories = categoryData.toMutableList()
        AppLogger.log("loadMainCategory 1==> ${categoryData.joinToString { "[${it.displayOrder}-${it.categoryName}]" }}")
        AppLogger.log("loadMainCategory 2==> ${categories.joinToString { "[${it.displayOrder}-${it.categoryName}]" }}")

        AppLogger.log("PROCESS: MA categories = ${categoryData.joinToString(", ") { it.categoryName }}")
        // `buildMainCategories` must run before `setupPager`, because the pager's pages read
        // `categoryTodayNews` and `mainCategories`.
        buildMainCategories()

        // Each accepted list installs a brand-new adapter, which drops the fragment slots cached
        // in the previous adapter.
        setupPager()

        if (categoriesPending) refreshCategoryPages()
    }

    /**
     * Splits the category list in its original order. The entry with id `jinriwenzhang` becomes
     * the today-news category and is left out of `mainCategories`, and every other entry is added
     * to `mainCategories`.
     */
    private fun buildMainCategories() {
        mainCategories.clear()
        categories.forEach {
            if (it.categoryId == "jinriwenzhang") {
                categoryTodayNews = it
            } else if (it.categoryId == "xinjingwen") {
                // 以目前語言對應的類別ID複製一份類別
                val langId = LanguageConfig.languageCodes[language.localName]
                    ?: it.categoryId
                // The entry is copied field by field, so the object held in `categories` keeps its
                // original id. Only the id is replaced, by the language-specific code, or by the
                // same id when `LanguageConfig.languageCodes` has no entry for the language.
                val category = Category()
                category.categoryId = langId
                category.categoryName = it.categoryName
                category.categoryUrl = it.categoryUrl
                category.categoryHtmlUrl = it.categoryHtmlUrl
                category.displayOrder = it.displayOrder
                category.language = it.language
                mainCategories.add(category)
            } else {
                mainCategories.add(it)
            }
        }
    }

    /**
     * Compares the language this activity started with against the current context language. When
     * they match nothing happens; when they differ, the activity is recreated through
     * `navigateTo(0)`.
     */
    private fun onLanguageChanged(languageChanged: Boolean?) {
        AppLogger.log("PROCESS: MA -> isLanguageChanged...")
        if (language.localName == getContextLanguage().localName) {
            AppLogger.log("PROCESS: MA -> isLanguageChanged, 但是與前次相同，忽略之")
            return
        }

        navigateTo(0)
    }

    /**
     * Handles the state of the category request. On success the data is only stored; the UI
     * changes later, when `onCategoriesChanged` receives the list. On error the error screen is
     * shown, and any other status leaves the screen unchanged.
     */
    private fun onCategoryStateChanged(state: Resource<CategoryEntity>?) {
        AppLogger.log("PROCESS: MainActivity 开始运行...")
        if (state == null) {
            showLoadingState(false, getLocalizedSpannable(language, R.string.Failed_to_obtain_categories))
            return
        }

        when (state.status) {
            ResourceStatus.SUCCESS -> {
                val data = state.data
                if (data != null) {
                    viewModel.setCategoryInDb(data)
                } else {
                    showLoadingState(false, getLocalizedSpannable(language, R.string.Failed_to_obtain_categories))
                }
            }
            ResourceStatus.ERROR -> {
                val msg = state.message ?: "未知錯誤"
                AppLogger.log("PROCESS: $msg")

                // The no-network toast is an extra hint; the error screen below is shown whether
                // or not the device is connected.
                if (!isNetworkConnected) {
                    this.showLocalizedToast(language, R.string.error_no_network_pure, isLong = true)
                }

                // The server message is shown when there is one, otherwise the generic
                // unknown-error string.
                showLoadingState(false, (state.message ?: getString(R.string.error_unknown)).toSpannable())
            }
            else -> { }
        }
    }

    /**
     * Has three modes. When `show` is true the spinner is shown and `fail` is ignored. When `show`
     * is false and `fail` is empty the content is shown. When `show` is false and `fail` has text
     * the error text and retry button are shown.
     */
    private fun showLoadingState(show: Boolean, fail: Spannable) {
        if (show) {
            binding.viewpager.visibility = View.GONE
            binding.btmNav.visibility = View.GONE
            binding.includeLoadingState.layout.visibility = View.VISIBLE
            binding.includeLoadingState.pbProgress.visibility = View.VISIBLE
            binding.includeLoadingState.btnRetry.visibility = View.GONE
            binding.includeLoadingState.tvErrorMsg.visibility = View.GONE
        } else if (fail.isEmpty()) {
            binding.viewpager.visibility = View.VISIBLE
            binding.btmNav.visibility = View.VISIBLE
            binding.includeLoadingState.layout.visibility = View.GONE
        } else {
            // In the error mode the content stays hidden, so the retry button is the only way
            // forward.
            binding.viewpager.visibility = View.GONE
            binding.btmNav.visibility = View.GONE
            binding.includeLoadingState.layout.visibility = View.VISIBLE
            binding.includeLoadingState.pbProgress.visibility = View.GONE
            binding.includeLoadingState.btnRetry.visibility = View.VISIBLE
            binding.includeLoadingState.tvErrorMsg.visibility = View.VISIBLE

            binding.includeLoadingState.tvErrorMsg.text = fail

            binding.includeLoadingState.btnRetry.setButtonLocalizedText(language, R.string.retry_for_data)
        }
    }

    /**
     * The page count equals the number of bottom menu items. Page 3 is stored at index 3 of the
     * adapter's slot array, so the menu needs at least four items.
     */
    private fun setupPager() {
        categoryPagerAdapter = CategoryPagerAdapter(
            this, binding.btmNav.menu.size()
        )
        binding.viewpager.adapter = categoryPagerAdapter

        // Marks today news as checked to match the pager, which starts on page 0.
        binding.btmNav.menu.findItem(R.id.navigation_category_today_news).isChecked = true
    }

    /**
     * Pushes the current category data into the existing fragments and then jumps back to the
     * first page.
     */
    private fun refreshCategoryPages() {
        categoryPagerAdapter.refreshPages()
        binding.viewpager.currentItem = 0
    }

    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener {
        onNavigationItemSelected(it)
    }

    /**
     * Keeps the bottom bar and the fragments' panels in step with swipes through the pager.
     */
    private val onPageChange = object : ViewPager2.OnPageChangeCallback() {
        // `position` is the leftmost page in view. For example, while swiping from page 1 to page
        // 2 the position stays 1, so the search panel is hidden and the other-news panel stays
        // open until page 2 settles.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            AppLogger.log("PROCESS: MainActivity.binding.viewpager.onPageScrolled = $position, $positionOffset, $positionOffsetPixels")
            if (position != 1) {
                hideOtherPanel()
            }
            if (position != 2) {
                hideSearchPanel()
            }
        }

        override fun onPageSelected(position: Int) {
            AppLogger.log("PROCESS: MainActivity.binding.viewpager.onPageSelected = $position")

            // The menu item is chosen by index, so the menu order must match the page order: today
            // news 0, other 1, search 2 and the `navigation_my_mh` item 3, as in
            // `onNavigationItemSelected`.
            binding.btmNav.menu.getItem(position).isChecked = true
            setOptionsMenuFor(position)
        }
    }

    /**
     * `getFragment` creates and caches the page if it does not exist yet. The safe cast makes this
     * a no-op when the slot holds another type.
     */
    private fun hideOtherPanel() {
        (categoryPagerAdapter.getFragment(1) as? OtherNewsFragment)?.hideCategoryPanel()
    }

    private fun hideSearchPanel() {
        (categoryPagerAdapter.getFragment(2) as? SearchFragment)?.hideAdvancedPanel()
    }

    /**
     * Returns false when page 2 is not a `SearchFragment`; like `hideSearchPanel`, it may create
     * the page on first call.
     */
    fun isSearchPanelVisible(): Boolean {
         return (categoryPagerAdapter.getFragment(2) as? SearchFragment)
            ?.isAdvancedPanelVisible() ?: false
    }

    fun isOtherPanelVisible(): Boolean {
        return (categoryPagerAdapter.getFragment(1) as? OtherNewsFragment)
            ?.isCategoryPanelVisible() ?: false
    }

    /**
     * Each branch hides the panels of the pages being left, moves the options menu to the target
     * page, and jumps there without smooth scrolling. Returning true makes the bar show the tapped
     * item as selected; an unknown id returns false and leaves the selection as it was.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_category_other -> {
                hideSearchPanel()
                setOptionsMenuFor(1)
                binding.viewpager.setCurrentItem(1, false)
                return true
            }
            R.id.navigation_category_today_news -> {
                hideOtherPanel()
                hideSearchPanel()
                setOptionsMenuFor(0)
                binding.viewpager.setCurrentItem(0, false)
                return true
            }
            R.id.navigation_my_mh -> {
                hideSearchPanel()
                hideOtherPanel()
                setOptionsMenuFor(3)
                binding.viewpager.setCurrentItem(3, false)
                return true
            }
            R.id.navigation_search -> {
                hideOtherPanel()
                setOptionsMenuFor(2)
                binding.viewpager.setCurrentItem(2, false)
                return true
            }
        }
        return false
    }

    /**
     * The check is needed because this can be called before the first category list has created
     * the adapter.
     */
    fun refreshMyMh() {
        if (::categoryPagerAdapter.isInitialized) {
            categoryPagerAdapter.refreshBookmarks()
        }
    }

    /**
     * Always finishes this activity first. `to == 0` reopens `MainActivity` with the restart
     * extras and no transition animation. Any other value relaunches the package's launcher intent
     * with `CLEAR_TOP`; if there is no launch intent, nothing is started.
     */
    fun navigateTo(to: Int) {
        finishApp()

        if (to == 0) {  // 以重啟狀態開啟新的MainActivity
            val intent = Intent(this@MainActivity, MainActivity::class.java)
            intent.putExtra("is_restarted", true)
            // The connection flag is carried over, so the new instance can learn the last known
            // network state.
            intent.putExtra("is_initial_net_connected", isNetworkConnected)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            val intent = packageManager?.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }
    }

    private fun finishApp() {
        AppLogger.log("PROCESS: finish()......")
        finish()
    }

    /**
     * Back first closes an open panel on page 1 or page 2. Otherwise it works as a two-press exit:
     * a press more than 2000 ms after the last toast shows the toast again, while a press 1500 ms
     * after it asks for the download count.
     */
    override fun onBackPressed() {
        if (binding.viewpager.currentItem == 1 && isOtherPanelVisible()) {
            AppLogger.log("PROCESS: onBackPressed[1]...")
            hideOtherPanel()

        } else if (binding.viewpager.currentItem == 2 && isSearchPanelVisible()) {
            AppLogger.log("PROCESS: onBackPressed[2]...")
            hideSearchPanel()

        } else {
            AppLogger.log("PROCESS: onBackPressed[3]...")
            if (System.currentTimeMillis() - lastBackPressed > 2000) {
                showLocalizedToast(language, R.string.quit_the_app_after_pressing_back_key_once_again)
                lastBackPressed = System.currentTimeMillis()
            } else {
                // Exiting does not happen here; it happens in `onDownloadingChanged`, which
                // observes `downloadViewModel.statistic`.
                downloadViewModel.getStatisticOfDownloadState(DownloadState.DOWNLOAD.ordinal)
            }
        }
    }

    /**
     * The network callback may arrive off the main thread, so the timers are scheduled from the UI
     * thread.
     */
    private fun refreshOnNetwork() {
        runOnUiThread { scheduleRefreshTimers() }
    }

    /**
     * Starts the two refresh timers once, on the first connection. While `mainRefreshTimer` is
     * non-null, later connections do nothing.
     */
    private fun scheduleRefreshTimers() {
        AppLogger.log("PROCESS: ", "refresh10min() -> $isNetworkConnected ......")
        if (isNetworkConnected) {
            if (mainRefreshTimer == null) {
                val delay = 10 * 60 * 1000L  // 10分鐘
                // 每10分鐘各別刷新主目錄與子類目錄
                if (mainRefreshTimer == null) {
                    // First run after 10 minutes (600000 ms), then every 10 minutes. Timer threads
                    // cannot touch views, so the language refresh is posted to the UI thread.
                    mainRefreshTimer = timer("mh_refresh_main_category", false, delay, delay) {
                        runOnUiThread { viewModel.refreshLanguage() }
                    }
                }

                if (pagerRefreshTimer == null) {
                    // Starts after 900000 ms (15 minutes) and then repeats every 10 minutes, so
                    // the page reloads run 5 minutes after each category refresh. The
                    // `isInitialized` check skips runs that come before the first category list.
                    pagerRefreshTimer = timer("mh_refresh_main_category", false, 900000L, delay) {
                        runOnUiThread { if (::categoryPagerAdapter.isInitialized) categoryPagerAdapter.reloadAll() }
                    }
                }
            }
        }
    }

    /**
     * `cancel` stops future runs, and `purge` drops cancelled tasks from the queue. Nulling the
     * fields lets `scheduleRefreshTimers` create new timers later.
     */
    private fun cancelTimers() {
        mainRefreshTimer?.cancel()
        mainRefreshTimer?.purge()
        mainRefreshTimer = null

        pagerRefreshTimer?.cancel()
        pagerRefreshTimer?.purge()
        pagerRefreshTimer = null
    }

    /**
     * Only the fragment at `currentItem` contributes menu items. Calling `getFragment` for every
     * position creates any missing pages and refreshes pages 0 and 1 with the current data.
     */
    private fun setOptionsMenuFor(currentItem: Int){
        for (i in 0 until categoryPagerAdapter.itemCount) {
            categoryPagerAdapter.getFragment(i).setHasOptionsMenu(i == currentItem)
        }
        invalidateOptionsMenu()
    }

    /**
     * Keeps its own array of created fragments so the activity can reach a page by position, which
     * `FragmentStateAdapter` itself does not offer.
     */
    inner class CategoryPagerAdapter(
        fa: FragmentActivity,
        private val count: Int,
    ) : FragmentStateAdapter(fa) {

        /**
         * One slot per page, filled lazily by `getFragment`; slots stay null until their page is
         * first requested.
         */
        private val fragments: Array<Fragment?> = arrayOfNulls(count)

        // 嘗試取得 fragment
        fun findFragment(position: Int): Fragment? {
            // The search matches by type, not by slot. Any position other than 0, 1 or 2 looks for
            // a `MyMhFragment`.
            return fragments.firstOrNull {
                when (position) {
                    0 -> it is TodayNewsFragment
                    1 -> it is OtherNewsFragment
                    2 -> it is SearchFragment
                    else -> it is MyMhFragment
                }
            }
        }

        // 取得 fragment 實體
        fun getFragment(position: Int): Fragment {
            // A page that already exists is reused and updated, so repeated calls from the
            // activity and from the pager return the same instance.
            val oldFragment = findFragment(position)
            AppLogger.log("PROCESS: CategoryPagerAdapter-getItem[$position] 找到了 ${oldFragment != null}")

            return if (oldFragment == null) {
                when (position) {
                    // Needs `categoryTodayNews` to be set; otherwise reading the lateinit property
                    // throws.
                    0 -> TodayNewsFragment.newInstance(categoryTodayNews)
                        .also { fragments[0] = it }

                    1 -> OtherNewsFragment.newInstance(mainCategories as ArrayList<Category>)
                        .also { fragments[1] = it }

                    // Positions 3 and above all create a `MyMhFragment` and store it at index 3.
                    2 -> SearchFragment.FACTORY.create()
                        .also { fragments[2] = it }

                    else -> MyMhFragment.newInstance()
                        .also { fragments[3] = it }
                }
            } else {
                // Existing pages 0 and 1 receive the latest categories on every lookup; pages 2
                // and 3 are returned unchanged.
                if (position == 0) {
                    (oldFragment as TodayNewsFragment).updateCategory(categoryTodayNews)
                } else if (position == 1) {
                    (oldFragment as OtherNewsFragment).setCategories(mainCategories as ArrayList<Category>)
                }
                oldFragment
            }
        }

        /**
         * The pager creates its pages through the same cache, so the slot array and the pager
         * share the same fragment instances.
         */
        override fun createFragment(position: Int): Fragment {
            return getFragment(position)
        }

        override fun getItemCount(): Int = count

        /**
         * Unlike `getFragment`, this touches only pages that already exist and never creates new
         * ones.
         */
        fun refreshPages() {
            for (fragment in fragments) {
                when (fragment) {
                    is TodayNewsFragment -> fragment.updateCategory(categoryTodayNews)
                    is OtherNewsFragment -> fragment.setCategories(mainCategories as ArrayList<Category>)
                    is SearchFragment -> { }
                    is MyMhFragment -> { }
                    else -> { }
                }
            }
        }

        /**
         * Reads the last slot, which with four pages is index 3, where `getFragment` stores the
         * `MyMhFragment`; when the slot is empty or holds another type, nothing happens.
         */
        fun refreshBookmarks() {
            (fragments.last() as? MyMhFragment)?.refreshBookmarks()
        }

        /**
         * Called by the pager refresh timer. It reloads today's articles and the other-news pages,
         * while the search and `MyMhFragment` pages are left alone.
         */
        fun reloadAll() {
            for (fragment in fragments) {
                when (fragment) {
                    is TodayNewsFragment -> fragment.reloadArticles()
                    is OtherNewsFragment -> fragment.refreshPages()
                    is SearchFragment -> { }
                    is MyMhFragment -> { }
                    else -> { }
                }
            }
        }
    }

    companion object {

        /**
         * Builds the same extras that `navigateTo(0)` puts on its restart intent.
         */
        fun createIntent(context: Context, isRestarted: Boolean, isInitialNetConnected: Boolean) =
            Intent(context, MainActivity::class.java).apply {
                putExtra("is_restarted", isRestarted)
                putExtra("is_initial_net_connected", isInitialNetConnected)
            }

        @Volatile
        private var isNetworkConnected: Boolean = false

        fun isConnected(): Boolean {
            return isNetworkConnected
        }
    }
}

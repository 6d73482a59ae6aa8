package org.elmeno.elmeno.ui.detail

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import app.article.cache.ArticleDetailEntity
import app.article.cache.TodayNewsCategoryEntity
import app.media.AppLogger
import app.media.ArticleHtmlParser
import app.media.DateUtils
import app.media.ResourceStrings
import app.search.FontConfig
import app.search.LanguageConfig
import app.ui.util.*
import app.web.VideoEnabledWebChromeClient
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import permission.PermissionList
import util.file.FileManager
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import app.model.ErrorHtml
import app.model.FileInfo
import app.model.ImageInfo
import app.model.ImageUrl
import app.model.Resource
import app.model.ResourceStatus
import org.jsoup.Jsoup
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivityArticleDetailBinding
import org.elmeno.elmeno.ui.base.BaseActivity
import org.elmeno.elmeno.ui.images.ShowImagesActivity
import org.elmeno.elmeno.ui.news.QueryArticle
import org.elmeno.elmeno.ui.news.QueryCategory
import org.elmeno.elmeno.ui.news.QueryCategoryArticle
import org.elmeno.elmeno.ui.news.RelatedNewsAdapter
import org.elmeno.elmeno.ui.player.MediaPlayerActivity
import org.elmeno.elmeno.ui.search.SearchViewModel
import org.elmeno.elmeno.util.extention.ConnectionLiveData
import org.elmeno.elmeno.vo.news.Article
import org.elmeno.elmeno.vo.news.Category

class ArticleDetailActivity : BaseActivity() {

    /**
     * Reads the theme and the intent extras into fields, then checks that the extras needed by the
     * chosen source are present. The source, and for category and search also category, are
     * lateinit and are assigned only here, so the later callbacks depend on this having run first.
     * Each source reads only its own extras, even though createIntent always writes all of them.
     */
    override fun isParamsValid(): Boolean {
        // Night mode holds only when the stored value is exactly 1; the default 0 and any other
        // value give the day palette. The colour strings are hex digits without a leading sign, or
        // colour names, and are passed as they are into the HTML built by
        // ArticleHtmlParser.buildDetailHtml and ErrorHtml.fill.
        nightMode = getPrefInt("theme_changed", 0) == 1
        fontColor = if (nightMode) "212121" else "ffffff"
        backgroundColor = if (nightMode) "white" else "black"
        buttonBorderColor = if (nightMode) "ffffff" else "000000"
        buttonColor = if (nightMode) "ffd700" else "455afb"
        articleNameColor = if (nightMode) "ffd700" else "0000ff"

        // The source extra is required; createIntent always puts it, and the when blocks below
        // cover all four values.
        source = intent.getSerializableExtra("source") as Source
        when (source) {
            Source.SOURCE_CATEGORY -> {
                // A missing category becomes an empty Category, which then fails hasNameAndUrl in
                // the check below instead of failing here.
                category = intent.getParcelableExtra<Category>("category") ?: Category()
                isDateString = intent.getBooleanExtra("is_date_string", true)
                dateString = intent.getStringExtra("date_string") ?: ""
                currentId = intent.getStringExtra("current_id") ?: ""
            }
            Source.SOURCE_SEARCH -> {
                category = intent.getParcelableExtra<Category>("category") ?: Category()
                currentId = intent.getStringExtra("current_id") ?: ""
                todayString = intent.getStringExtra("today_string") ?: ""
                articleIndexInResponse = intent.getStringExtra("article_index_in_response") ?: ""
            }
            Source.SOURCE_RELATED_ARTICLE -> {
                // Related and bookmark sources page through a fixed id list; currentId only
                // selects the starting article later in setArticleList.
                articleIds = (intent.getStringArrayListExtra("article_list") as List<String>)
                currentId = intent.getStringExtra("current_id") ?: ""
            }
            Source.SOURCE_BOOKMARK -> {
                articleIds = intent.getStringArrayListExtra("article_list") ?: ArrayList()
                currentId = intent.getStringExtra("current_id") ?: ""
            }
        }

        // Validity per source, for example: a category opened with is_date_string true but an
        // empty date_string is rejected, while the same category with is_date_string false only
        // needs a name and URL. Search needs both the current id and the date string; related and
        // bookmark need at least one id.
        val isParamValid = when (source) {
            Source.SOURCE_CATEGORY -> category.hasNameAndUrl() && (!isDateString || dateString.isNotEmpty())
            Source.SOURCE_SEARCH -> currentId.isNotEmpty() && todayString.isNotEmpty()
            Source.SOURCE_RELATED_ARTICLE,
            Source.SOURCE_BOOKMARK -> articleIds.isNotEmpty()
        }
        if (!isParamValid) {
            // The toast is the only reaction here; what happens after false is returned is left to
            // the caller of this override.
            showLocalizedToast(language, R.string.parameters_error)
        }
        return isParamValid
    }

    override fun getContentView(): View {
        // Binding is assigned here, and every later method reads binding, so this must run before
        // any of them.
        binding = ActivityArticleDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onReady() {
        // Network observation starts first; connected stays false until ConnectionLiveData
        // delivers its first state.
        observeNetwork()

        setupCategoryWatch()
        // observeViewModels registers all observers before it triggers the first load at its end,
        // so no result can be emitted before an observer is in place.
        observeViewModels()
    }

    override fun doWork(fileInfo: FileInfo) {
        // A FileInfo handed to this override goes through the same empty-URL and offline checks as
        // page downloads.
        handleFileDownload(fileInfo)
    }

    override fun initViews() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Returns the last state stored by onNetworkChanged; it does not query the system, and unlike
     * checkNetworkAccess it ignores VPN connections.
     */
    fun isNetworkConnectedNow(): Boolean = connected

    /**
     * The four ways the screen can be entered; the source decides which extras are read, which
     * view model loads the list, the action bar title and whether swiping is allowed.
     */
    enum class Source {
        SOURCE_CATEGORY,
        SOURCE_RELATED_ARTICLE,
        SOURCE_BOOKMARK,
        SOURCE_SEARCH
    }

    companion object {
        internal const val FONT_ZOOM_KEY = "FontZoomScale"

        /**
         * Builds the launch intent. Every extra is written regardless of source, with defaults for
         * unused ones; isParamsValid reads only the extras its source needs. Category may be null,
         * as the related-article click in setupRelatedAdapter passes.
         */
        fun createIntent(
            context: Context,
            source: Source,
            currentId: String,
            category: Category?,
            isDateString: Boolean = false,
            dateString: String = "",
            relatedArticleIds: ArrayList<String> = ArrayList(),
            todayString: String = "",
            articleIndexInResponse: String = ""
        ): Intent {
            val intent = Intent(context, ArticleDetailActivity::class.java)
            intent.putExtra("source", source)
            intent.putExtra("current_id", currentId)
            intent.putExtra("category", category)
            intent.putExtra("is_date_string", isDateString)
            intent.putExtra("date_string", dateString)
            intent.putStringArrayListExtra("article_list", relatedArticleIds)
            intent.putExtra("today_string", todayString)
            intent.putExtra("article_index_in_response", articleIndexInResponse)
            return intent
        }
    }

    /**
     * Held from onCreateOptionsMenu; while it is null, updateBookmarkIcon and refreshMenuTitles do
     * nothing.
     */
    private var optionsMenu: Menu? = null
    private var nightMode = false
    /**
     * Updated only by onNetworkChanged; read before loading an uncached article and before
     * starting a download.
     */
    private var connected = false

    internal lateinit var binding: ActivityArticleDetailBinding

    private lateinit var webChromeClient: VideoEnabledWebChromeClient

    private var testClickCount = 0
    /**
     * Offset from 100 percent: 0 means 100 %, and buildDetailHtml receives fontZoomScale + 100, so
     * a stored 25 renders at 125 %. Loaded from the FONT_ZOOM_KEY preference in onViewsReady.
     */
    internal var fontZoomScale = 0

    private var actionBarHidden: Boolean = false
    private var relatedNewsAdapter: RelatedNewsAdapter? = null

    private lateinit var source: Source
    /**
     * Index into articles of the article on screen. setArticleList sets it from currentId and
     * moveArticle steps it, keeping it inside 0 until articles.size - 1; every
     * articles[currentPosition] read relies on that.
     */
    internal var currentPosition = 0
    private lateinit var category: Category
    private var currentId: String = ""
    private var isDateString = true
    private var dateString: String = ""
    private var articleIds: List<String> = emptyList()
    private var relatedArticleIds: List<String> = emptyList()
    private var todayString: String = ""
    private var articleIndexInResponse: String = ""
    /**
     * The last HTML built by onDetailResult; it stays as it was when the build returns an empty
     * string.
     */
    internal var articleHtml: String = ""
    /**
     * Error page template read from assets in onViewsReady; showLoadFailure fills it with colours,
     * sizes and the message.
     */
    private var errorHtml: String = ""

    /**
     * The articles the reader can swipe through; replaced as a whole only by setArticleList.
     */
    internal val articles: MutableList<Article> = ArrayList()
    /**
     * Drives the related counter and whether updateBottomPanel shows or hides the sliding panel.
     */
    private val relatedArticles: MutableList<Article> = ArrayList()

    /**
     * Images of the current article, cleared and rebuilt in onDetailResult; playImages searches it
     * to find the tapped image's index.
     */
    private var images: ArrayList<ImageInfo> = ArrayList()

    /**
     * Set per article from its URL ending in .xml. XML articles are fetched and rendered into
     * local HTML, any other URL is opened directly; link handling, zoom and the read mark all
     * depend on this flag.
     */
    private var isXmlArticle: Boolean = true

    /**
     * Set to true for each article in loadArticleDetail so that the first successful result with
     * no data only clears the loading views instead of showing the error page.
     */
    private var firstLoad = true

    /**
     * Reset to 0 at each article load; the save menu action requires it to be at least 100.
     */
    internal var loadProgress = 0

    private var fontColor: String = "ffffff"
    private var backgroundColor: String = "black"
    private var buttonBorderColor: String = "000000"
    private var buttonColor: String = "000000"
    private var articleNameColor: String = "0000ff"

    /**
     * Written from WebViewClient callbacks and from result observers; volatile so every thread
     * reads the latest write.
     */
    @Volatile
    private var pageLoaded = false

    /**
     * Touch tracking for onWebTouch: tapStart and down values come from setTouchDown, the last
     * values and deltas from the move and up events.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var swipeDeltaX = 0f
    private var swipeDeltaY = 0f
    private var tapStartX = 0f
    private var tapStartY = 0f
    private var downTime = 0L
    private var downX = 0f
    private var downY = 0f
    private var moved = false
    /**
     * Allows one action bar toggle per gesture; handleVerticalSwipe clears it and ACTION_UP sets
     * it again.
     */
    private var verticalSwipeEnabled = true

    /**
     * Each view model is created on first access through ViewModelLazy, so one that the current
     * source never touches is never created. Category sources use one of the first two depending
     * on isDateString, search uses sourceSearchViewModel, and related and bookmark use
     * sourceOthersViewModel.
     */
    private val categoryTodayNewsViewModel: ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel by ViewModelLazy(ArticleDetailActivityForSourceCategoryOfTodayNewsViewModel::class, ActivityViewModelStoreB(this), ServiceViewModelFactoryF)
    private val categoryOthersViewModel: ArticleDetailActivityForSourceCategoryOfOthersViewModel by ViewModelLazy(ArticleDetailActivityForSourceCategoryOfOthersViewModel::class, ActivityViewModelStoreD(this), ServiceViewModelFactoryG)
    private val sourceOthersViewModel: ArticleDetailActivityForSourceOthersViewModel by ViewModelLazy(ArticleDetailActivityForSourceOthersViewModel::class, ActivityViewModelStoreP(this), ServiceViewModelFactoryH)
    private val sourceSearchViewModel: ArticleDetailActivityForSourceSearchViewModel by ViewModelLazy(ArticleDetailActivityForSourceSearchViewModel::class, ActivityViewModelStoreR(this), ServiceViewModelFactoryI)
    private val detailViewModel: ArticleDetailActivityViewModel by ViewModelLazy(ArticleDetailActivityViewModel::class, ActivityViewModelStoreT(this), ServiceViewModelFactoryJ)

    internal val downloadViewModel: DownloadViewModelForOthers by ViewModelLazy(DownloadViewModelForOthers::class, ActivityViewModelStoreV(this), ServiceViewModelFactoryK)

    private val radioViewModel: RadioViewModel by ViewModelLazy(RadioViewModel::class, ActivityViewModelStoreX(this), ServiceViewModelFactoryL)

    private val searchViewModel: SearchViewModel by ViewModelLazy(SearchViewModel::class, ActivityViewModelStoreZ(this), ServiceViewModelFactoryM)

    /**
     * Fills the localized counter template with the current related count, for example 3 related
     * articles give the template's number slot the value 3, and applies the default font to the
     * result.
     */
    private fun updateRelatedCount() {
        val title = String.format(
            ResourceStrings.getString(
                this,
                language.code,
                R.string.related_articles_title_with_counter
            ), relatedArticles.size
        )
        binding.articleHead.relatedArticleTip.text = createDefaultFontSpannableString(title)
    }

    /**
     * Starts showing articles[currentPosition]. Offline with no cached copy it shows the error
     * page, clears the related list and returns. Otherwise it resets the per-article state and
     * either asks detailViewModel for the article (XML), whose answer arrives in onDetailResult,
     * or loads the URL straight into the WebView.
     */
    private fun loadArticleDetail() {
        if (!connected && !articles[currentPosition].isCached) {
            showLoadFailure(
                articles[currentPosition].articleName,
                R.string.error_no_network_and_no_cached_article.getLocalizedString(this, language)
            )
            // The early-return path clears the same state as the normal path, so the previous
            // article's progress, related list and counter do not remain on screen next to the
            // error page.
            loadProgress = 0
            pageLoaded = false
            relatedArticles.clear()
            relatedNewsAdapter?.replaceArticles(relatedArticles)
            updateRelatedCount()
            updateBottomPanelDelayed()
            return
        }
        firstLoad = true
        // The suffix test ignores case, so an URL ending in .XML also counts as an XML article.
        isXmlArticle = articles[currentPosition].articleUrl.lowercase(Locale.US).endsWith(".xml")
        if (!isXmlArticle) {
            // Only the direct URL path hides the loading state view here; for XML articles
            // onDetailResult hides it when the result arrives.
            showLoadingStateView(false, "")
        }
        setProgressVisible(true)
        loadProgress = 0
        pageLoaded = false
        relatedArticles.clear()
        relatedNewsAdapter?.replaceArticles(relatedArticles)
        updateRelatedCount()
        AppLogger.log(
            "PROCESS: 當前文章 -> ${articles[currentPosition].articleName}" +
                    "     當前文章連接 -> ${if (isXmlArticle) "" else language.code}${articles[currentPosition].articleUrl}"
        )
        if (isXmlArticle) {
            // Only when the stored theme value is 1, the same condition isParamsValid uses for
            // night mode.
            if (getPrefInt("theme_changed", 0) == 1) {
                binding.webView.setBackgroundColor(Color.TRANSPARENT)
            }
            // The article's own language, when it names a known site, takes precedence over the
            // screen's language for the query; this local value shadows the activity's language
            // only inside this block.
            val language = LanguageConfig.getSiteByName(articles[currentPosition].language ?: "")
                ?: language
            detailViewModel.setQueryArticle(QueryArticle(language, articles[currentPosition]))
        } else {
            updateBookmarkIcon()
            updateBottomPanelDelayed()
            updateRelatedCount()
            binding.pbLoadingXml.visibility = View.GONE
            // A direct URL gets no detail result, so the related list stays empty and the delayed
            // panel update hides the bottom panel.
            binding.webView.loadUrl(articles[currentPosition].articleUrl)
        }
    }

    /**
     * Starts the list loading again after the retry button on the loading state view was pressed.
     */
    private fun retryLoading() {
        showLoadingStateView(true, "")
        // Related and bookmark sources read their ids again through sourceOthersViewModel.
        when (source) {
            Source.SOURCE_CATEGORY ->
                if (isDateString) {
                    categoryTodayNewsViewModel.refresh()
                } else {
                    categoryOthersViewModel.refresh()
                }
            Source.SOURCE_SEARCH -> sourceSearchViewModel.refresh()
            else -> sourceOthersViewModel.loadArticles(articleIds).observe(this, Observer { list ->
                if (list.isNullOrEmpty()) showLoadingStateView(false, binding.includeLoadingState.tvErrorMsg.text.toString())
                else setArticleList(list)
            })
        }
    }

    /**
     * Stores the read flag for category, related and search articles; bookmark entries are never
     * written here. The update is skipped only when the article is both cached and already read,
     * and the existing bookmark date is passed on only while the article is bookmarked, otherwise
     * an empty date.
     */
    private fun markCurrentArticleRead() {
        if (source == Source.SOURCE_CATEGORY || source == Source.SOURCE_RELATED_ARTICLE || source == Source.SOURCE_SEARCH) {
            if (!articles[currentPosition].isCached || !articles[currentPosition].isRead) {
                val bookmarkTime = if (articles[currentPosition].isBookmarked) articles[currentPosition].bookmarkDate else ""
                detailViewModel.updateArticleFlags(
                    articles[currentPosition].id,
                    articles[currentPosition].isBookmarked,
                    bookmarkTime,
                    isXmlArticle,
                    true
                )
            }
        }
        // For search entries that carry an index, the search view model is told about the selected
        // result as well.
        if (source == Source.SOURCE_SEARCH && articleIndexInResponse.isNotEmpty()) {
            searchViewModel.selectItem(articleIndexInResponse, 1)
        }
    }

    /**
     * Renders the error page into the WebView. Dimensions are taken in pixels and passed as
     * decimal strings into the template, and a null message falls back to the localized generic
     * failure text. pageLoaded is cleared first so a save request cannot print the error page, and
     * the page is loaded with an empty base URL.
     */
    private fun showLoadFailure(title: String, message: String?) {
        pageLoaded = false
        setWebViewLoading(false)
        AppLogger.logError("PROCESS: 获取“$title”数据失败，详情：\n$message")
        val textFontSize = resources.getDimensionPixelSize(R.dimen.error_html_text_font_size).toString()
        val buttonTextSize = resources.getDimensionPixelSize(R.dimen.error_html_button_font_size).toString()
        val buttonHeight = resources.getDimensionPixelSize(R.dimen.error_html_button_height).toString()
        val errorPage = ErrorHtml.fill(
            errorHtml,
            ErrorHtml(
                buttonBorderColor,
                buttonColor,
                buttonTextSize,
                buttonHeight,
                textFontSize,
                message ?: R.string.failed_to_load_webpage.getLocalizedString(this, language),
                R.string.retry_for_data.getLocalizedString(this, language),
                FontConfig.getCurrentCss(),
                fontColor
            )
        )
        binding.webView.loadDataWithBaseURL("", errorPage, "text/html", "utf-8", null)
        updateBottomPanelDelayed()
    }

    /**
     * JsBridge methods run on a WebView background thread, so the reload is moved onto the UI
     * thread before any view is touched.
     */
    private fun reloadWebView() {
        runOnUiThread { clearWebViewAndReload() }
    }

    /**
     * Blanks the current page, shows the progress bar and asks detailViewModel to query again; the
     * result comes back through onDetailResult.
     */
    private fun clearWebViewAndReload() {
        binding.webView.loadUrl("")
        setProgressVisible(true)

        detailViewModel.refresh()
    }

    /**
     * Applies localized titles to the menu items and the app font to the retry button and error
     * text; nothing happens to the menu before onCreateOptionsMenu has stored it.
     */
    private fun refreshMenuTitles() {
        optionsMenu?.apply {
            findItem(R.id.menu_share).title = getLocalizedSpannable(language, R.string.menu_share)
            findItem(R.id.menu_save).title = getLocalizedSpannable(language, R.string.menu_save)
            findItem(R.id.menu_bookmark_it).title = getLocalizedSpannable(language, R.string.menu_bookmark_it)
            findItem(R.id.menu_modify_web_view_zoom_scale).title = getLocalizedSpannable(language, R.string.zoom_in_or_out_xml_article)
            findItem(R.id.menu_select_saving_path).title = getLocalizedSpannable(language, R.string.menu_select_saving_path)
        }

        binding.includeLoadingState.apply {
            btnRetry.text = createDefaultFontSpannableString(btnRetry.text.toString())
            tvErrorMsg.setTextViewString(tvErrorMsg.text.toString())
        }
    }

    /**
     * On Android M and later an active VPN counts as network access even when connected is false;
     * otherwise this returns connected. The value is passed to downloadViewModel.addTask.
     */
    internal fun checkNetworkAccess(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isVPNConnected()) true else connected
    }

    /**
     * Shows or hides the progress bar and the loading mask together.
     */
    private fun setWebViewLoading(value: Boolean) {
        binding.pbLoadingXml.visibility =
            if (value) View.VISIBLE else View.GONE
        binding.loadingMask.visibility =
            if (value) View.VISIBLE else View.GONE
    }

    /**
     * Drives the same two views as setWebViewLoading, but here the mask takes the opposite state
     * of the progress bar: true shows the bar and hides the mask.
     */
    private fun setProgressVisible(value: Boolean) {
        binding.pbLoadingXml.visibility =
            if (value) View.VISIBLE else View.GONE
        binding.loadingMask.visibility =
            if (value) View.GONE else View.VISIBLE
    }

    /**
     * Three states: show true displays the spinner in place of the content; show false with an
     * empty message displays the content; show false with a message displays the error text and
     * the retry button in place of the content.
     */
    private fun showLoadingStateView(show: Boolean, message: String) {
        AppLogger.log("--> showLoadingStateView( $show, $message ) ")
        if (show) {
            binding.slidingLayout.visibility = View.GONE
            binding.includeLoadingState.layout.visibility = View.VISIBLE
            binding.includeLoadingState.apply {
                pbProgress.visibility = View.VISIBLE
                btnRetry.visibility = View.GONE
                tvErrorMsg.visibility = View.GONE
            }
        } else if (message.isEmpty()) {
            binding.slidingLayout.visibility = View.VISIBLE
            binding.includeLoadingState.layout.visibility = View.GONE
        } else {
            binding.slidingLayout.visibility = View.GONE
            binding.includeLoadingState.layout.visibility = View.VISIBLE
            binding.includeLoadingState.apply {
                pbProgress.visibility = View.GONE
                btnRetry.visibility = View.VISIBLE
                tvErrorMsg.visibility = View.VISIBLE
                tvErrorMsg.text = message
                btnRetry.setButtonLocalizedLoaded(language, R.string.retry_for_data)
            }
        }
    }

    /**
     * Entered when the chrome client toggles fullscreen video. Fullscreen forces landscape, hides
     * the action bar, sets the fullscreen and keep-screen-on flags, lets content use the cut-out
     * area on P and later, and hides the system bars 300 ms later on the main looper. Leaving
     * reverses each step and forces portrait.
     */
    private fun setFullscreen(value: Boolean) {
        if (value) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            supportActionBar?.hide()
            val attributes = window.attributes
            attributes.flags = attributes.flags or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.attributes = attributes
            Handler(Looper.getMainLooper()).postDelayed({ hideSystemBars() }, 300L)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            supportActionBar?.show()
            val attributes = window.attributes
            // Clearing uses AND with the inverted masks so that only the two flags are removed and
            // any other window flags stay set.
            attributes.flags = attributes.flags and
                    WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
            window.attributes = attributes
            Handler(Looper.getMainLooper()).postDelayed({ showSystemBars() }, 300L)
        }
    }

    /**
     * Uses the insets controller on R and later; older versions fall back to systemUiVisibility
     * flags.
     */
    private fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController
                ?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Same version split as showSystemBars; on older versions the sticky immersive flag lets the
     * bars reappear briefly on a swipe and hide again.
     */
    private fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController
                ?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    private fun observeNetwork() {
        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        ConnectionLiveData().observe(this, Observer { state ->
            onNetworkChanged(state)
        })
    }

    /**
     * Requests the article list for category sources. Related and bookmark sources already request
     * theirs in observeViewModels, and search uses searchArticles, so for them this only shows the
     * spinner.
     */
    private fun loadArticleList() {
        showLoadingStateView(true, "")
        when (source) {
            Source.SOURCE_CATEGORY -> {
                if (isDateString) {
                    // Today's news is keyed by language code plus the date's millisecond value;
                    // the date string is parsed with the Chinese date format for Chinese languages
                    // and the short format otherwise, giving for example "en-" followed by the
                    // parsed millis.
                    val format = if (!LanguageConfig.isChineseName(language.code)) {
                        DateUtils.shortDateFormat
                    } else {
                        DateUtils.chineseDateFormat
                    }
                    categoryTodayNewsViewModel.setQueryCategoryArticle(
                        QueryCategoryArticle(true, language.code + "-" + dateString.parseDateToMillis(format))
                    )
                } else {
                    // A category's list is stored as "<code>-<id>"; "xinjingwen" is looked up as
                    // "<code>-217".
                    val categoryId = if (category.categoryId == "xinjingwen") {
                        language.code + "-217"
                    } else {
                        language.code + "-" + category.categoryId
                    }
                    categoryOthersViewModel.setQueryCategoryArticle(QueryCategoryArticle(false, categoryId))
                }
            }
            Source.SOURCE_SEARCH ->
                detailViewModel.setQueryArticle(QueryArticle(language, articles[0]))
            else -> {
            }
        }
    }

    /**
     * Installs the adapter for the related articles panel. Clicking an uncached article while
     * offline only shows a dialog; otherwise a new instance of this activity opens with the
     * related source, every id now in the adapter as its list, and the clicked id as the current
     * one, so the reader can swipe through the related articles there.
     */
    private fun setupRelatedAdapter() {
        relatedNewsAdapter = RelatedNewsAdapter(language, { position, article ->
            if (!isNetworkConnectedNow() && !article.isCached) {
                showLocalizedPositiveDialog(
                    language,
                    messageId = R.string.error_no_network_and_no_cached_article,
                    povAction = EmptyAction,
                    cancelable = true
                )
                return@RelatedNewsAdapter
            }

            relatedNewsAdapter?.apply {
                val articleIds = ArrayList<String>()
                getArticles().forEach {
                    articleIds.add(it.id)
                }
                startActivity(
                    createIntent(
                        this@ArticleDetailActivity,
                        Source.SOURCE_RELATED_ARTICLE,
                        getArticles()[position].id,
                        null,
                        false,
                        dateString,
                        articleIds
                    )
                )
            }
        })

        binding.relatedArticlesList.adapter = relatedNewsAdapter
    }

    /**
     * Stores the latest connectivity state; nothing is reloaded when the network comes back.
     */
    private fun onNetworkChanged(state: ConnectionLiveData.ConnectionState) {
        connected = state.isConnected
        AppLogger.log("PROCESS- NET[${Build.VERSION.SDK_INT}]: isConnected = $connected")
    }

    /**
     * Sets result code 17 for category, bookmark and search entries before anything else, so the
     * caller receives it whenever this activity finishes without another result being set;
     * related-article entries leave the result unset.
     */
    private fun setupCategoryWatch() {
        if (source == Source.SOURCE_CATEGORY || source == Source.SOURCE_BOOKMARK || source == Source.SOURCE_SEARCH) {
            setResult(17)
        }
    }

    /**
     * Sets up the views once they exist: the title for the source, the WebView settings, clients,
     * download and touch handlers, the related panel, the error template and the loader colours.
     */
    override fun onViewsReady() {
        supportActionBar?.apply {
            title = when (source) {
                Source.SOURCE_CATEGORY -> createDefaultFontSpannableString(category.categoryName)
                Source.SOURCE_RELATED_ARTICLE -> getLocalizedSpannable(language, R.string.related_articles_title)
                Source.SOURCE_BOOKMARK -> getLocalizedSpannable(language, R.string.menu_bookmarks)
                Source.SOURCE_SEARCH -> getLocalizedSpannable(language, R.string.title_search)
            }
        }

        // Pages can reach JsBridge through the global name jsFunctions; its
        // notifyButtonRetryClicked leads to reloadWebView.
        binding.webView.addJavascriptInterface(JsBridge(this), "jsFunctions")
        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true

        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true // Enable pinch to zoom
        settings.displayZoomControls = false // Disable the default zoom controls on the page
        settings.allowFileAccess = true

        settings.domStorageEnabled = true

        // 优先使用缓存:
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        binding.webView.webViewClient = object : WebViewClient() {
            // Marks the article read when the page finishes. For XML articles onDetailResult sets
            // pageLoaded before loading its HTML, so the rendered article passes the test while
            // the error page, loaded with pageLoaded false, does not; for direct URLs every
            // finished page counts. pageLoaded is then set to true for whatever page finished.
            override fun onPageFinished(view: WebView, url: String) {
                AppLogger.log("======onPageFinished======")
                super.onPageFinished(view, url)
                setWebViewLoading(false)
                if (pageLoaded || !isXmlArticle) markCurrentArticleRead()
                pageLoaded = true
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return request?.url?.toString()?.let { url ->
                    if (!handleUrl(
                            url,
                            articles[currentPosition].articleName,
                            articles[currentPosition].articleDate ?: ""
                        )) {
                        binding.webView.loadUrl(url)
                    }
                    true
                } ?: super.shouldOverrideUrlLoading(view, request)
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return url?.let {
                    if (!handleUrl(
                            url,
                            articles[currentPosition].articleName,
                            articles[currentPosition].articleDate ?: ""
                        )) {
                        binding.webView.loadUrl(url)
                    }
                    true
                } ?: super.shouldOverrideUrlLoading(view, url)
            }
        }

        // The chrome client swaps the sliding layout for the fullscreen layout when a video enters
        // fullscreen; its toggle callback may arrive off the UI thread, so setFullscreen is posted
        // with runOnUiThread.
        webChromeClient = ArticleWebChromeClient(
            layoutInflater.inflate(R.layout.view_loading_video, null),
            this,
            binding.slidingLayout,
            binding.fullscreenLayout,
            binding.webView
        ).apply {
            setToggleListener(object : VideoEnabledWebChromeClient.ToggleListener {
                override fun onToggle(value: Boolean) {
                    println("=========toggle===========")
                    runOnUiThread { setFullscreen(value) }
                }
            })
        }
        binding.webView.webChromeClient = webChromeClient

        // Downloads started by the page are logged and passed to onFileInfoReady with the current
        // article's name as title and its image URL, or an empty string, as subtitle.
        binding.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            AppLogger.log(
                "setDownloadListener: url = $url, userAgent = $userAgent, contentDisposition = $contentDisposition" +
                        ", mimetype = $mimetype, contentLength = $contentLength"
            )
            onFileInfoReady(
                FileInfo(
                    downUrl = url,
                    title = articles[currentPosition].articleName,
                    subtitle = articles[currentPosition].imageUrl ?: ""
                )
            )
        }

        // Returning true from onWebTouch consumes the event, so the WebView does not scroll or
        // click for a swipe that changed the article or toggled the action bar.
        binding.webView.setOnTouchListener { view, motionEvent -> onWebTouch(view, motionEvent) }

        setupRelatedAdapter()
        updateRelatedCount()

        // Only the arrow image follows the panel; collapsed points up, expanded points down, and
        // other states leave it as it is.
        binding.slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {
                AppLogger.log("PanelState=$newState")
                when (newState) {
                    SlidingUpPanelLayout.PanelState.COLLAPSED ->
                        binding.articleHead.dragIndicator.setImageResource(R.drawable.ic_arrow_up_24dp)

                    SlidingUpPanelLayout.PanelState.EXPANDED ->
                        binding.articleHead.dragIndicator.setImageResource(R.drawable.ic_arrow_down_24dp)

                    else -> {
                    }
                }
            }
        })

        binding.slidingLayout.setFadeOnClickListener { onFadeClick() }

        binding.includeLoadingState.btnRetry.setOnClickListener { onRetryClick() }

        // The error template is read completely here and the reader is closed by use, so
        // showLoadFailure can later fill it without touching assets again.
        fontZoomScale = getPrefInt(FONT_ZOOM_KEY, 0)
        errorHtml = assets.open("html_error.html").bufferedReader().use { it.readText() }

        binding.includeLoadingState.pbProgress.setProgressColor(R.color.colorAccent.getThemeColor(this, theme))

        binding.pbLoadingXml.setProgressColor(R.color.colorAccent.getThemeColor(this, theme))
    }

    // Horizontal swipes switch articles, vertical swipes show or hide the action bar.
    private fun onWebTouch(view: View?, event: MotionEvent?): Boolean {
        if (view == null || event == null) return false
        if (articles.size <= 1) return false
        if (!view.isClickable) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> setTouchDown(event)
            MotionEvent.ACTION_MOVE -> {
                moved = isTouchMoved(event)
                lastTouchY = event.y
                swipeDeltaY = abs(tapStartY - lastTouchY)
                if (swipeDeltaY > 150 && verticalSwipeEnabled) {
                    return handleVerticalSwipe(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                verticalSwipeEnabled = true

                lastTouchX = event.x
                lastTouchY = event.y

                val timeStamp = event.eventTime
                swipeDeltaX = abs(tapStartX - lastTouchX)
                swipeDeltaY = abs(tapStartY - lastTouchY)
                val deltaTime = timeStamp - downTime

                // All three bounds are needed: under 150 px vertical drift, over 100 px horizontal
                // travel and under 220 ms between down and up; a slower drag or a mostly vertical
                // one is left to the WebView.
                if (swipeDeltaY < 150 && swipeDeltaX > 100 && deltaTime < 220) {
                    when {
                        tapStartX < lastTouchX -> {
                            moveArticle(false)
                            return true
                        }
                        tapStartX > lastTouchX -> {
                            moveArticle(true)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Exposed to page JavaScript; only methods annotated with JavascriptInterface can be called
     * from the page.
     */
    inner class JsBridge(context: Context) {

        @JavascriptInterface
        fun notifyButtonRetryClicked() {
            reloadWebView()
        }
    }

    /**
     * Once the finger has gone more than 10 px from the down point on either axis, the flag stays
     * true for the rest of the gesture.
     */
    private fun isTouchMoved(motionEvent: MotionEvent): Boolean {
        return moved || abs(motionEvent.x - downX) > 10.0 || abs(motionEvent.y - downY) > 10.0
    }

    /**
     * A downward drag (tapStartY < lastTouchY) shows a hidden action bar and an upward drag hides
     * a visible one; the toolbar's shown state must agree with actionBarHidden. After a toggle the
     * touch origin resets to this event and further vertical toggles wait until the finger is
     * lifted, so a horizontal swipe is then measured from the new origin.
     */
    private fun handleVerticalSwipe(motionEvent: MotionEvent): Boolean {
        return when {
            tapStartY < lastTouchY && actionBarHidden && !binding.toolbar.isShown -> {
                setActionBarVisible(true)
                actionBarHidden = false
                setTouchDown(motionEvent)
                verticalSwipeEnabled = false
                true
            }
            tapStartY > lastTouchY && !actionBarHidden && binding.toolbar.isShown -> {
                setActionBarVisible(false)
                actionBarHidden = true
                setTouchDown(motionEvent)
                verticalSwipeEnabled = false
                true
            }
            else -> false
        }
    }

    /**
     * Records the origin of a gesture; both the down and tapStart pairs and the timestamp used by
     * the swipe timing are reset together.
     */
    private fun setTouchDown(motionEvent: MotionEvent) {
        downX = motionEvent.x
        downY = motionEvent.y
        tapStartX = motionEvent.x
        tapStartY = motionEvent.y
        downTime = motionEvent.eventTime
        moved = false
    }

    // left == true moves to the next article, otherwise to the previous one.
    private fun moveArticle(left: Boolean) {
        // Search entries never change article by swipe, and the other sources stop when their list
        // is empty.
        when (source) {
            Source.SOURCE_CATEGORY -> if (articles.isEmpty()) return
            Source.SOURCE_RELATED_ARTICLE,
            Source.SOURCE_BOOKMARK -> if (articleIds.isEmpty()) return
            Source.SOURCE_SEARCH -> return
        }
        if (left) {
            // At the last article the reader only gets a toast and the position stays as it is.
            if (currentPosition + 1 >= articles.size) {
                showToast(R.string.the_last_article_notify.getLocalizedString(this, language))
                return
            }
            currentPosition++
            binding.toolbar.menu?.findItem(R.id.menu_bookmark_it)?.setIcon(R.drawable.ic_bookmark_no_black_24dp)
        } else {
            // Swiping back past the first article closes the screen instead of wrapping.
            if (currentPosition - 1 < 0) {
                finish()
                return
            }
            currentPosition--
            binding.toolbar.menu?.findItem(R.id.menu_bookmark_it)?.setIcon(R.drawable.ic_bookmark_no_black_24dp)
        }

        loadArticleDetail()
    }

    override fun onBackPressed() {
        // The video chrome client gets the first chance to consume back; the isInitialized check
        // covers a back press before onViewsReady has created it.
        if (::webChromeClient.isInitialized && webChromeClient.onBackPressed()) return
        finish()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The bookmark toggle is hidden inside the bookmark list, the test item is always hidden,
        // and the saving path item appears only under scoped storage.
        menu?.findItem(R.id.menu_bookmark_it)?.isVisible = source != Source.SOURCE_BOOKMARK
        menu?.findItem(R.id.menu_test)?.isVisible = false
        menu?.findItem(R.id.menu_select_saving_path)?.isVisible = FileManager.isScopedStorage()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the action bar and portrait shows it; other orientations leave it
        // unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> setActionBarVisible(false)
            Configuration.ORIENTATION_PORTRAIT -> setActionBarVisible(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_detail_article, menu)

        // Kept so the bookmark icon and localized titles can be updated after the menu exists.
        optionsMenu = menu

        refreshMenuTitles()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Detaching the adapter and destroying the WebView after the superclass call releases the
        // views; the WebView must not be used after destroy.
        super.onDestroy()

        binding.relatedArticlesList.clearOnChildAttachStateChangeListeners()
        binding.relatedArticlesList.adapter = null
        binding.webView.stopLoading()
        binding.webView.removeAllViews()
        binding.webView.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // The bookmark flag is flipped in memory first, then the toast and icon follow it and
            // the new state is stored with today's date when set, or an empty date when cleared.
            R.id.menu_bookmark_it -> {
                articles[currentPosition].isBookmarked = !articles[currentPosition].isBookmarked

                val bookmarkIt = if (articles[currentPosition].isBookmarked) ResourceStrings.getString(
                    this,
                    language.code,
                    R.string.add_bookmark_successfully
                ) else ResourceStrings.getString(
                    this,
                    language.code,
                    R.string.has_canceled_bookmark
                )

                showToast(bookmarkIt)
                updateBookmarkIcon()

                val postingTime = if (articles[currentPosition].isBookmarked) {
                    DateUtils.getTodayString()
                } else ""
                detailViewModel.updateBookmarkStatus(articles[currentPosition].id, articles[currentPosition].isBookmarked, postingTime)
            }

            R.id.menu_modify_web_view_zoom_scale -> {
                // Zoom is only offered for XML articles, whose HTML this screen builds with
                // fontZoomScale; direct pages get an explanatory dialog.
                if (!isXmlArticle) {
                    showLocalizedPositiveDialog(
                        language,
                        R.string.dialog_tip,
                        R.string.can_not_zoom_with_dialog,
                        R.string.dialog_result_ok,
                        EmptyAction,
                        false
                    )

                    return true
                }

                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.layout_modify_zoom_scale, null)

                val sbZoomScale = view.findViewById<SeekBar>(R.id.sbZoomScale)
                val tvZoomScale = view.findViewById<TextView>(R.id.tvZoomScale)
                val tvZoomTip = view.findViewById<TextView>(R.id.tvZoomTip)

                tvZoomTip.setTextViewLoaded(language, R.string.zoom_web_view_font_size)
                // The seek bar holds the raw offset and the label adds 100, so progress 25 shows
                // "125 %".
                sbZoomScale.progress = fontZoomScale
                tvZoomScale.setTextViewString("${fontZoomScale + 100} %")

                sbZoomScale.setOnSeekBarChangeListener(FontSizeSeekListener(tvZoomScale, this))

                val builder = AlertDialog.Builder(this, getDialogTheme())

                builder.setView(view)
                builder.show()
            }
            // Saving prints the WebView to a PDF job only after the page is marked loaded and its
            // progress has reached 100; below Lollipop the adapter without a document name is
            // used. Otherwise a toast explains why nothing happened.
            R.id.menu_save -> if (pageLoaded && loadProgress >= 100) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    printWebPageWithTitle()
                } else {
                    printWebPage()
                }
            } else {
                showToast(
                    ResourceStrings.getString(
                        this,
                        language.code,
                        R.string.save_after_page_loaded_over
                    ), false
                )

                return true
            }
            R.id.menu_share -> shareArticle()
            R.id.menu_test -> onTestClick()
            R.id.menu_select_saving_path -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The tree picker exists only on Q and later; on older versions this item does
                    // nothing.
                    setWaitingForTree(true)
                    requestSaveTreeUri()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The first click queues one fixed audio file; every later click queues a fixed list of four
     * files. The menu item is kept hidden by onPrepareOptionsMenu.
     */
    private fun onTestClick() {
        if (testClickCount == 0) {
            onFileInfoReady(
                FileInfo(
                    downUrl = "http://www.broadcast.example/news_images/audio01/2019/3/16/xlyd-zcbyjx-28-42min46sec.wma",
                    title = "test0",
                    subtitle = DateUtils.formatDate(Date(), DateUtils.dashedTimestampFormat)
                )
            )
            testClickCount++
        } else {
            val list = listOf(
                "http://package.portal.example/files/weekly/896/weekly896_read.zip",
                "http://www.broadcast.example/news_images/audio01/2019/3/15/xdz-165-16m55s.wma",
                "http://www.broadcast.example/news_images/audio01/2019/3/10/xdz-164-38m28s.wma",
                "http://www.broadcast.example/news_images/audio01/2019/1/23/xdz-160-r.mp3"
            )

            list.forEach {
                onFileInfoReady(
                    FileInfo(
                        downUrl = it,
                        title = "test1",
                        subtitle = DateUtils.formatDate(Date(), DateUtils.dashedTimestampFormat)
                    )
                )
            }
        }
    }

    private fun shareArticle() {
        // Shares the article's page address built from the site base URL plus the article's HTML
        // path.
        shareText(language.baseUrl + articles[currentPosition].articleHtmlUrl)
    }

    /**
     * Registers the list observer for the current source, then the observers shared by all
     * sources, and only then starts loading. Empty or null lists show a localized error naming
     * what failed to load: today's news, the category, the related articles, or a plain message
     * for bookmarks.
     */
    private fun observeViewModels() {
        when (source) {
            Source.SOURCE_CATEGORY ->
                if (isDateString) {
                    categoryTodayNewsViewModel.articles.observe(this, Observer { list ->
                        if (list.isNullOrEmpty()) {
                            val categoryName = ResourceStrings.getString(
                                this,
                                language.code,
                                R.string.category_today_news
                            )
                            val errorMsg = getLocalizedFormattedSpannable(
                                language,
                                R.string.error_failed_to_load_article_list_from_db,
                                arrayOf(categoryName)
                            ).toString()
                            showLoadingStateView(false, errorMsg)
                            return@Observer
                        }
                        // Separator rows are filtered here, and setArticleList filters them again
                        // for every source.
                        setArticleList(list.filter { !it.isSeparator })
                    })
                } else {
                    categoryOthersViewModel.articles.observe(this, Observer { list ->
                        if (list.isNullOrEmpty()) {
                            val errorMsg = getLocalizedFormattedSpannable(
                                language,
                                R.string.error_failed_to_load_article_list_from_db,
                                arrayOf(category.categoryName)
                            ).toString()
                            showLoadingStateView(false, errorMsg)
                            return@Observer
                        }
                        setArticleList(list)
                    })
                }
            Source.SOURCE_RELATED_ARTICLE ->
                sourceOthersViewModel.loadArticles(articleIds).observe(this, Observer { list ->
                    if (list.isNullOrEmpty()) {
                        val title = ResourceStrings.getString(
                            this,
                            language.code,
                            R.string.related_articles_title
                        )
                        val errorMsg = getLocalizedFormattedSpannable(
                            language,
                            R.string.error_failed_to_load_article_list_from_db,
                            arrayOf(title)
                        ).toString()
                        showLoadingStateView(false, errorMsg)
                        return@Observer
                    }
                    setArticleList(list)
                })
            Source.SOURCE_BOOKMARK ->
                sourceOthersViewModel.loadArticles(articleIds).observe(this, Observer { list ->
                    if (list.isNullOrEmpty()) {
                        val errorMsg = getLocalizedSpannable(
                            language,
                            R.string.error_failed_to_load_article_from_db
                        ).toString()
                        showLoadingStateView(false, errorMsg)
                        return@Observer
                    }
                    setArticleList(list)
                })
            Source.SOURCE_SEARCH -> {
                sourceSearchViewModel.searchResults.observe(this, Observer { resource -> onSearchResult(resource) })
                sourceSearchViewModel.article.observe(this, Observer { article -> setArticleList(listOf(article)) })
            }
        }

        detailViewModel.articleResult.observe(this, Observer { resource -> onDetailResult(resource) })
        // Related results replace the panel contents and counter; a null emission is ignored.
        detailViewModel.relatedArticles.observe(this, Observer { list ->
            if (list != null) {
                AppLogger.log("PROCESS : TN list = $list")
                relatedArticles.clear()
                relatedArticles.addAll(list)
                relatedNewsAdapter?.replaceArticles(list)
                updateBottomPanelDelayed()
                updateRelatedCount()
            }
        })

        // An empty URL means no playable media was found and shows a dialog; a non-empty one is
        // remembered in pendingFileInfo and routed again through loadArticleUrl, where a resolved
        // media URL normally takes the download path and its duplicate check.
        radioViewModel.mp3Url.observe(this, Observer { url ->
            if (url != null) {
                if (url.isEmpty()) {
                    showLocalizedPositiveDialog(
                        messageId = R.string.media_player_error_for_no_valid_url,
                        positiveButtonId = R.string.button_name_exit
                    )
                } else {
                    pendingFileInfo = FileInfo(downUrl = url)
                    loadArticleUrl(url)
                }
            }
        })

        // Answers the duplicate check from loadArticleUrl: an existing file or queued task only
        // shows a toast, otherwise the pending URL is queued with the current article's name and
        // date. With no pending info the answer is dropped.
        downloadViewModel.duplicateCheckResult.observe(this, Observer { exists ->
            if (exists != null) {
                if (exists) {
                    showLocalizedToast(language, R.string.file_is_exist_or_in_queue)
                } else {
                    val info = pendingFileInfo ?: return@Observer
                    val actualFileName = FileManager.getFileName(info.downUrl)
                    showFormattedLocalizedToast(
                        language,
                        R.string.add_url_to_download_queue, arrayOf(actualFileName)
                    )

                    downloadViewModel.addTask(
                        info.downUrl,
                        checkNetworkAccess(),
                        articles[currentPosition].articleName,
                        articles[currentPosition].articleDate ?: ""
                    )
                }
            }
        })

        // Search starts by looking up its category; every other source requests its list through
        // loadArticleList.
        when {
            source == Source.SOURCE_SEARCH -> searchArticles()
            else -> loadArticleList()
        }
    }

    private fun searchArticles() {
        // The search key is the language code, a dash and the millisecond value of todayString
        // parsed with the slash date format.
        val key = language.code +
                "-" +
                todayString.parseDateToMillis(DateUtils.slashFormat)
        sourceSearchViewModel.setQueryCategory(
            QueryCategory(
                language,
                category,
                key
            )
        )
    }

    /**
     * Handles the category lookup for a search entry. Success with at least one non-empty id
     * selects the requested article by currentId, which later reaches setArticleList through the
     * article observer; success with no ids or an error shows the error state; any other status is
     * ignored.
     */
    private fun onSearchResult(resource: Resource<TodayNewsCategoryEntity>?) {
        AppLogger.log("PROCESS: “ArticleDetailActivity[Search]: ${category.categoryName}” 开始运行[ ${resource?.status?.name ?: "Unknown"}]...")

        if (resource == null) return
        val errorMsg: String
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                // Ids are prefixed with the language code, so "123" becomes "en-123"; they are
                // only checked for emptiness here.
                val ids = resource.data
                    ?.articleList
                    ?.filter { id -> id.isNotEmpty() }
                    ?.map { id -> "${language.code}-$id" }

                if ((ids ?: emptyList()).isEmpty()) {
                    showLocalizedToast(language, R.string.load_fail)
                    val languageCode = language.code
                    val target =
                        if (languageCode == "gb" || languageCode == "b5") {
                            todayString + category.categoryName
                        } else {
                            val date = DateUtils.convertDate(todayString, language.code)
                            val onDate = if (date.isEmpty()) "" else "on $date"

                            "'${category.categoryName}' $onDate"
                        }
                    errorMsg = R.string.get_data_failure.getLocalizedFormattedString(
                        this,
                        language,
                        arrayOf(target)
                    )
                } else {
                    showLocalizedToast(language, R.string.load_ok)

                    sourceSearchViewModel.setArticleId(currentId)
                    return
                }
            }
            ResourceStatus.ERROR -> {
                val failure = R.string.get_data_failure.getLocalizedFormattedString(
                    this,
                    language,
                    arrayOf(category.categoryName)
                )
                val info = R.string.failed_info.getLocalizedString(this, language)
                // The error text is the formatted failure, a new line, then the failure label
                // followed directly by the resource message.
                errorMsg = "$failure\n$info${resource.message}"
            }
            else -> return
        }
        showLoadingStateView(false, errorMsg)
    }

    /**
     * Results that arrive before setArticleList has filled articles are dropped. An empty rendered
     * page and ResourceStatus.ERROR both fall through to showLoadFailure, and any other status is ignored.
     */
    private fun onDetailResult(resource: Resource<ArticleDetailEntity>?) {
        if (resource == null) return
        AppLogger.log("PROCESS: “${source.name}” 开始运行[ ${resource.status.name}]...")

        if (articles.isEmpty()) return

        val title = articles[currentPosition].articleName

        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                val detail = resource.data
                // Only the first null result after an article load clears the loading views; a
                // later null result returns silently through the elvis below.
                if (detail == null && firstLoad) {
                    firstLoad = false
                    showLoadingStateView(false, "")
                    setProgressVisible(false)
                } else {
                    // A detail without data or in an unknown site language is dropped without
                    // showing anything.
                    val language = LanguageConfig.getSiteByName((detail ?: return).language) ?: return
                    showLoadingStateView(false, "")
                    setProgressVisible(false)

                    when (detail.language) {
                        "b5" -> Unit
                        "en" -> Unit
                        "gb" -> Unit
                    }

                    // The rendered page uses the reader's zoom offset plus 100, the current font
                    // CSS and the night or day colours chosen in isParamsValid.
                    articleHtml = ArticleHtmlParser.buildDetailHtml(
                        this,
                        detail,
                        fontZoomScale +
                                100,// fontZoomScale == 0,实际是100%
                        false,
                        FontConfig.getCurrentCss(),
                        fontColor,
                        backgroundColor,
                        articleNameColor,
                        language,
                        nightMode
                    )

                    if (articleHtml.isEmpty()) {
                        AppLogger.log("PROCESS: EEEEEE -> detailArticleInDb articleHtml.isEmpty()")
                    } else {
                        // pageLoaded is set before the HTML is loaded so that onPageFinished marks
                        // this article read; images are rebuilt from the content before any image
                        // link can be tapped.
                        pageLoaded = true
                        images.clear()
                        val content = detail.articleContent?.data
                        if (content != null && content.isNotEmpty()) {
                            parseImages(content)
                        }

                        updateBookmarkIcon()

                        binding.webView.loadDataWithBaseURL(
                            language.baseUrl,
                            articleHtml,
                            "text/html",
                            "utf-8",
                            null
                        )

                        // Related ids are prefixed with the detail's own language, for example
                        // "gb-" plus the id; empty ids are dropped.
                        val ids = detail.relatedArticles
                            ?.filter { it.isNotEmpty() }
                            ?.map { detail.language + "-" + it }
                            ?: emptyList()

                        AppLogger.log("PROCESS : TN ids = $ids")
                        // When related articles are requested, the relatedArticles observer
                        // refreshes the panel and counter. Otherwise they are refreshed here.
                        if (ids.isNotEmpty()) {
                            detailViewModel.setRelatedArticleIds(ids)
                            return
                        }
                        updateBottomPanelDelayed()
                        updateRelatedCount()
                        return
                    }
                }
            }
            ResourceStatus.ERROR -> {
                AppLogger.log("PROCESS: EEEEEE -> detailArticleInDb ResourceStatus.ERROR")
            }
            else -> return
        }
        // Reached on ERROR and on a successful result whose rendered HTML is empty; the title is
        // the current article's name.
        showLoadFailure(title, resource.message)
    }

    private fun parseImages(content: String) {
        // The choice is made on the language name, whereas loadArticleList tests the language
        // code.
        if (LanguageConfig.isChineseName(language.name)) {
            parseImageGalleryFromHtml(content)
        } else {
            parseSmallImagesFromHtml(content)
        }
    }

    /**
     * Builds image entries from image containers: the first section gives the full image link and
     * the thumbnail source, and each later non-empty section replaces the description, so the last
     * one wins. The image title is the current article's name.
     */
    private fun parseSmallImagesFromHtml(content: String) {
        val doc = Jsoup.parse(content)
        val title = articles[currentPosition].articleName
        val containers = doc.select(".splitted.image-container")
        var bigUrl = ""
        var smallUrl = ""
        containers.forEachIndexed { index, element ->
            AppLogger.log("[$index]--------------")
            var description = ""
            element.select(".section").forEachIndexed { sectionIndex, section ->
                if (sectionIndex == 0) {
                    bigUrl = section.select("a").attr("href") ?: ""
                    smallUrl = section.select("img").attr("src") ?: ""
                } else if (section.text().isNotEmpty()) {
                    description = section.text()
                }
            }
            // Relative scraped URLs get the current language's base URL prepended, for example
            // baseUrl + "/pic/a.jpg"; absolute and empty ones stay as they are.
            images.add(
                ImageInfo(
                    ImageUrl(smallUrl.toFullUrl(language.baseUrl), bigUrl.toFullUrl(language.baseUrl)),
                    title,
                    description
                )
            )
        }
        println(images.joinToString("\r\n"))
    }

    /**
     * Builds an entry for every img tag. A parent link supplies the full image URL, and an empty
     * alt text falls back to the text of an enclosing table cell. With no caption at all a default
     * is used, numbered from 1, so the third image gets 3; language codes other than gb, en and b5
     * get an empty caption.
     */
    private fun parseImageGalleryFromHtml(content: String) {
        val links = Jsoup.parse(content).getElementsByTag("img")
        val title = articles[currentPosition].articleName
        links.forEachIndexed { index, element ->
            AppLogger.log("[$index]--------------")
            var bigUrl = ""
            val smallUrl = element.attr("src")
            var description = element.attr("alt")
            AppLogger.log("imageIndex[small] = $smallUrl")
            val parent = element.parent()!!
            val tagName = parent.tagName()
            if (tagName == "a") {
                bigUrl = parent.attr("href")
                AppLogger.log("imageIndex[big] = $bigUrl")
                if (description.isEmpty()) {
                    val parentParent = parent.parent()!!
                    if (parentParent.tagName() == "td") {
                        description = parentParent.text()
                    }
                }
            } else if (tagName == "td") {
                description = parent.text()
            }
            val number = index + 1
            // Fallback caption: localized "picture" plus its number
            val defaultDescription = when (language.code) {
                "gb" -> "图$number "
                "en" -> "$number "
                "b5" -> "圖$number "
                else -> ""
            }
            if (description.isEmpty()) {
                description = defaultDescription
            }
            AppLogger.log("picTitle = $title")
            AppLogger.log("picDescription = $description")
            images.add(
                ImageInfo(
                    ImageUrl(smallUrl.toFullUrl(language.baseUrl), bigUrl.toFullUrl(language.baseUrl)),
                    title,
                    description
                )
            )
        }
    }

    /**
     * Decides where a tapped link goes and returns true on each path. Empty URLs are swallowed;
     * broadcast HTML links inside XML articles become a play-or-download prompt for the radio
     * article; image, audio, video and archive extensions go to the image viewer or download
     * handling; everything else opens in SubContentActivity.
     */
    private fun handleUrl(url: String, title: String, date: String): Boolean {
        if (TextUtils.isEmpty(url)) return true
        if (isXmlArticle && url.startsWith("http://www.broadcast.example") && url.normalizeUrl().endsWith(".html")) {
            val radioArticleId = ArticleHtmlParser.extractArticleId(url)
            // When no article id can be extracted the link falls through to the extension checks
            // below.
            if (radioArticleId.isNotEmpty()) {
                askDownloadOrPlay(
                    articles[currentPosition].articleName,
                    getString(R.string.radio_article_url, radioArticleId),
                    MediaPlayerActivity.MediaType.MEDIA_AUDIO_XML,
                    title,
                    date
                )
                return true
            }
        }

        val extension = FileManager.getFileExtension(url)
        if (extension.isNotEmpty()) {
            when {
                extension in PermissionList.imageExtensions -> {
                    playImages(url)
                    return true
                }
                extension in PermissionList.audioExtensions -> {
                    onFileInfoReady(FileInfo(downUrl = url, title = title, subtitle = date))
                    return true
                }
                extension in PermissionList.videoExtensions -> {
                    onFileInfoReady(FileInfo(downUrl = url, title = title, subtitle = date))
                    return true
                }
                extension in PermissionList.getArchiveExtensions() -> {
                    onFileInfoReady(FileInfo(downUrl = url, title = title, subtitle = date))
                    return true
                }
            }
        }
        startActivity(SubContentActivity.createIntent(this, articleUrl = url, articleTitle = ""))
        return true
    }

    /**
     * Opens the gallery at the tapped image; nothing happens when no images were parsed or the URL
     * matches none of them.
     */
    private fun playImages(url: String) {
        val index = indexOfImage(url)

        if (images.size <= 0 || index < 0) return

        startActivity(
            ShowImagesActivity.createIntent(
                applicationContext,
                index,
                images
            )
        )
    }

    /**
     * Matches on the file name without extension, so ".../pics/abc.jpg" finds the first image
     * whose thumbnail URL contains "abc". A file name without a dot yields an empty base name,
     * which every URL contains, so the first image is chosen.
     */
    private fun indexOfImage(url: String): Int {
        val baseName = baseNameFromUrl(url)

        return images.indexOfFirst { it.imageUrl.smallImageUrl.contains(baseName) }
    }

    private fun fileNameFromUrl(url: String): String {
        // Returns the text after the last slash, or an empty string when there is no slash.
        return url.lastIndexOf("/").let { if (it == -1) "" else url.substring(it + 1) }
    }

    private fun baseNameFromUrl(url: String): String {
        return fileNameFromUrl(url).let { it.lastIndexOf(".").let { index -> if (index == -1) "" else it.substring(0, index) } }
    }

    /**
     * On KitKat versions only downloading is offered; on later versions the reader can play the
     * media in MediaPlayerActivity or download it. The source argument becomes the download's
     * title.
     */
    private fun askDownloadOrPlay(
        title: String,
        url: String,
        mediaType: MediaPlayerActivity.MediaType,
        source: String,
        date: String
    ) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH) {
            showLocalizedConfirmDialog(
                language,
                messageId = R.string.download_ask_for_downloading_the_media,
                positiveButtonId = R.string.name_download,
                povAction = {
                    onFileInfoReady(FileInfo(downUrl = url, title = source, subtitle = date))
                }
            )
        } else {
            showLocalizedConfirmDialog(
                language,
                messageId = R.string.download_ask_for_playing_or_downloading_the_media,
                positiveButtonId = R.string.play_the_program,
                povAction = {
                    startMediaPlayer(
                        title,
                        url,
                        mediaType
                    )
                },
                negativeButtonId = R.string.name_download,
                negAction = {
                    onFileInfoReady(FileInfo(downUrl = url, title = source, subtitle = date))
                }
            )
        }
    }

    private fun startMediaPlayer(title: String, url: String, mediaType: MediaPlayerActivity.MediaType) {
        // The intent is created with the application context, while the activity itself starts it.
        applicationContext.let {
            startActivity(
                MediaPlayerActivity.createIntent(
                    it,
                    mediaType,
                    url,
                    title
                )
            )
        }
    }

    /**
     * Sets the filled or empty bookmark icon for the current article, tinted for the theme; before
     * the menu exists it does nothing.
     */
    private fun updateBookmarkIcon() {
        val item = optionsMenu?.findItem(R.id.menu_bookmark_it)
        if (item != null) {
            val iconRes = if (articles[currentPosition].isBookmarked) {
                R.drawable.ic_bookmark_yes_black_24dp
            } else {
                R.drawable.ic_bookmark_no_black_24dp
            }
            item.icon = iconRes.getThemeDrawable(this, theme)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun printWebPage() {
        val webView = binding.webView
        val printAdapter = webView.createPrintDocumentAdapter(articles[currentPosition].articleName)
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager

        // The first argument is only the print job name shown by the system; the adapter names the
        // document after the current article.
        printManager.print("保存网页为PDF文件", printAdapter, createPrintAttributes())
    }

    private fun createPrintAttributes(): PrintAttributes {
        // Every saved page uses colour mode on ISO A4 media.
        return PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .build()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun printWebPageWithTitle() {
        val webView = binding.webView
        val printAdapter = webView.createPrintDocumentAdapter()
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The adapter may be null, in which case nothing is printed.
        printAdapter?.apply {
            printManager.print("保存网页为PDF文件", this, createPrintAttributes())
        }
    }

    private fun shareText(text: String) {
        val intent = ShareCompat.IntentBuilder.from(this)
            .setText(text)
            .setType("text/plain")
            .createChooserIntent()

        // On Lollipop and later the chooser opens as its own document in a separate task.
        intent.addFlags(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            } else {
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
            }
        )

        startActivity(intent)
    }

    private fun setActionBarVisible(visible: Boolean) {
        supportActionBar?.apply {
            when (visible) {
                true -> this.show()
                else -> this.hide()
            }
        }
    }

    /**
     * The panel update runs 500 ms later and reads relatedArticles at that moment, so a list that
     * changes meanwhile decides the outcome.
     */
    private fun updateBottomPanelDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({ updateBottomPanel() }, 500L)
    }

    /**
     * With related articles the panel view is shown and a hidden panel is collapsed, so an
     * expanded panel stays expanded. Without them, a visible panel loses its view now and is set
     * to HIDDEN 300 ms later; an already hidden panel is left alone.
     */
    private fun updateBottomPanel() {
        if (relatedArticles.isNotEmpty()) {
            binding.relatedArticlesPanel.visibility = View.VISIBLE
            if (binding.slidingLayout.panelState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        } else if (relatedArticles.isEmpty()) {
            if (binding.slidingLayout.panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
                binding.relatedArticlesPanel.visibility = View.GONE
                binding.slidingLayout.postDelayed({ hideBottomPanel() }, 300L)
            }
        }
    }

    private fun hideBottomPanel() {
        binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
    }

    /**
     * An empty URL and an offline state each stop with a toast; the offline test uses connected
     * and ignores the VPN exception of checkNetworkAccess.
     */
    private fun handleFileDownload(info: FileInfo) {
        when {
            info.downUrl.isEmpty() ->
                showLocalizedToast(
                    language,
                    R.string.parameters_error
                )
            connected.not() ->
                showLocalizedToast(
                    language,
                    R.string.error_no_network_pure
                )
            else -> loadArticleUrl(info.downUrl)
        }
    }

    /**
     * There are three routes. A broadcast .html page is rewritten to the radio article URL and
     * resolved. Anything that is not an app.broadcast .xml file goes down the download path. An
     * app.broadcast .xml file is resolved as media, and the result comes back through the
     * mp3Url observer.
     */
    private fun loadArticleUrl(downUrl: String) {
        var url = downUrl
        if (url.startsWith("http://www.broadcast.example") && url.normalizeUrl().endsWith(".html")) {
            val radioArticleId = ArticleHtmlParser.extractArticleId(url)
            if (radioArticleId.isEmpty()) {
                showLocalizedToast(language, R.string.parse_error_for_radio_url)
                return
            }
            // After the rewrite the URL skips the download branch and is resolved by
            // radioViewModel at the end.
            url = getString(R.string.radio_article_url, radioArticleId)
        } else if (!url.startsWith("http://app.broadcast.example") || !url.normalizeUrl().endsWith(".xml")) {
            val downloadPath = FileManager.getDownloadPath(url)
            // A file already on disk asks before downloading again instead of running the
            // duplicate check.
            if (downloadPath.isNotEmpty() && FileManager.isFile(downloadPath)) {
                showLocalizedConfirmDialog(
                    language,
                    messageId = R.string.file_has_been_downloaded,
                    positiveButtonId = R.string.button_name_download_again,
                    povAction = DownloadArticleAction(downloadPath, this, url)
                )
                return
            }
            // The answer arrives in the duplicateCheckResult observer, which either reports a duplicate
            // or queues the download.
            downloadViewModel.checkDownloadDuplicated(url)
            return
        }
        radioViewModel.loadRadioArticleMp3Url(url)
    }

    private fun onFadeClick() {
        // Tapping the faded area collapses the panel only when some articles are loaded.
        if (articles.size > 0) {
            binding.slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    private fun onRetryClick() {
        retryLoading()
    }

    /**
     * Replaces the navigable list and loads the starting article. Separator rows are dropped
     * first. When the ids match the current list in the same order nothing happens, so a repeated
     * emission does not reload the page. Otherwise the position is the index of currentId, or 0
     * when it is missing; for ids [a, b, c] and currentId b it is 1.
     */
    private fun setArticleList(list: List<Article>) {
        AppLogger.log("PROCESS:  ***  initCurrentArticle(): source = $source, isTN = $isDateString, currentPosition = $currentPosition")
        showLoadingStateView(false, "")
        val list = list.filter { !it.isSeparator }
        val articleIdsEx = list.map { it.id }
        val thisIds = articles.map { it.id }
        if (articleIdsEx == thisIds) return

        currentPosition = articleIdsEx.indexOf(currentId).takeIf { it != -1 } ?: 0

        articles.apply {
            clear()
            addAll(list)
        }
        loadArticleDetail()
    }
}

/*
 * Shows a web page in a WebView, taking the page URL and title from intent extras, and adds swipe
 * gestures, full-screen HTML5 video, file downloads, printing and sharing. A touch listener on the
 * WebView reads each drag to show or hide the action bar and reads quick horizontal flicks to move
 * through the WebView history. Links with a listed file extension, and any response the WebView
 * passes to its download listener, go to onFileInfoReady as a FileInfo. doWork sends a FileInfo
 * through startDownload to openUrl. openUrl either asks RadioViewModel for an mp3 URL, which comes
 * back through mp3Url and reaches openUrl again, or checks the disk and asks
 * DownloadViewModelForOthers whether the URL is a duplicate. The observer of that check queues the
 * task. articleTitle is shared state: it starts as the extra and is replaced by each page title
 * the WebView reports, and downloads and the print job use its latest value.
 */
package org.elmeno.elmeno.ui.detail

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.webkit.DownloadListener
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.core.app.ShareCompat
import app.media.AppLogger
import app.media.ArticleHtmlParser
import app.media.ResourceStrings
import app.model.FileInfo
import permission.PermissionList
import app.ui.util.*
import viewmodel.ViewModelFactories
import app.web.VideoEnabledWebChromeClient
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivitySubContentBinding
import org.elmeno.elmeno.ui.base.BaseActivity
import org.elmeno.elmeno.ui.search.SearchViewModel
import org.elmeno.elmeno.util.extention.ConnectionLiveData
import org.elmeno.elmeno.util.wiget.VideoEnabledWebView
import util.file.FileManager
import kotlin.math.abs

/**
 * 网站子页面显示内容的Activity
 */
class SubContentActivity : BaseActivity() {
    /**
     * Assigned in getContentView. Because it is lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySubContentBinding
    /**
     * Created lazily on first use. Its duplicateCheckResult decides, in observeViewModels, whether
     * a URL is queued or the user is warned.
     */
    private val downloadViewModel by viewModels<DownloadViewModelForOthers> { ViewModelFactories.provideDownloadViewModelFactory() }
    /**
     * Turns a radio article URL into mp3Url, which observeViewModels passes back into openUrl.
     */
    private val radioViewModel by viewModels<RadioViewModel> { ViewModelFactories.provideRadioViewModelFactory() }
    /**
     * Used only to call selectItem when the page was opened from search with a non-empty article
     * id.
     */
    private val searchViewModel by viewModels<SearchViewModel> { ViewModelFactories.provideSearchViewModelFactory() }

    /**
     * Read from the extras in isParamsValid. With a non-empty articleId, every onPageFinished
     * reports the item to searchViewModel.
     */
    private var fromSearch = false
    /**
     * Set in initAnimations, fading over 500 ms from alpha 0.3 (this field) or 0.6 (the next one)
     * up to 1.0.
     */
    private var fadeInAnimation: AlphaAnimation? = null
    private var subtleFadeInAnimation: AlphaAnimation? = null

    /**
     * Kept from onCreateOptionsMenu so that updateMenuTitles can retitle the items. While it is
     * null, updateMenuTitles does nothing.
     */
    private var optionsMenu: Menu? = null
    /**
     * lastTouch and swipeDelta are recomputed on each move or up event. The swipeStart and
     * tapStart pairs and downTime are baselines set only by recordTouchDown.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var swipeDeltaX = 0f
    private var swipeDeltaY = 0f
    private var swipeStartX = 0f
    private var swipeStartY = 0f
    private var downTime = 0L
    private var tapStartX = 0f
    private var tapStartY = 0f
    /**
     * Sticky within a gesture: once the pointer strays more than 10 px from the tap start, it
     * stays true until the next recordTouchDown.
     */
    private var moved = false
    /**
     * Cleared after one action bar toggle, so a single long drag cannot toggle twice. ACTION_UP
     * sets it back to true.
     */
    private var swipeEnabled = true
    /**
     * The swipe logic's own record of the bar state. setFullscreen and orientation changes show or
     * hide the bar without updating it.
     */
    private var actionBarHidden = false
    /**
     * pageLoaded and loadProgress together gate the Save menu item: saving needs onPageFinished to
     * have run and progress to have reached 100.
     */
    private var pageLoaded = false
    private var loadProgress = 0
    /**
     * Counts onPageFinished calls over the activity's life. While it is at most 1, scrollPage
     * stays silent at either end of the history.
     */
    private var pageCount = 0
    /**
     * Last value from ConnectionLiveData. It is false until the first emission, so startDownload
     * refuses to start until then.
     */
    private var connected = false
    /**
     * Filled from the extras in isParamsValid; a missing extra becomes an empty string.
     */
    private var articleId = ""
    private var articleUrl = ""
    private var articleTitle = ""

    /**
     * Assigned in onViewsReady. onBackPressed checks isInitialized before reading it.
     */
    private lateinit var webChromeClient: VideoEnabledWebChromeClient

    /**
     * WebView的触摸事件，即滑动事件（含actionBar的点击处理）
     */
    private val webViewTouchListener =
        View.OnTouchListener { view, event ->
            if (view != null && event != null && view.isClickable) {
                // Only a clickable view with a non-null event is examined. Returning false leaves
                // the event to the WebView, so its normal scrolling and clicks still work.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> recordTouchDown(event)
                    MotionEvent.ACTION_MOVE -> {
                        // swipeDeltaY is the vertical distance from the current baseline. Toolbar
                        // toggles reset that baseline, so each toggle needs a fresh drag of more
                        // than 150 px.
                        moved = isTouchMoved(event)
                        lastTouchY = event.y
                        swipeDeltaY = abs(swipeStartY - lastTouchY)
                        //限制滑动的区域
                        if (swipeDeltaY > 150.0f && swipeEnabled) {
                            // 向下，显示Toolbar，放宽限制
                            if (swipeStartY < lastTouchY && actionBarHidden) {
                                // Example: the baseline is y=200 and the finger reaches y=360, so
                                // the delta is 160, more than 150, and the drag is downward. If
                                // the bar is hidden and not shown, it appears and the baseline
                                // moves to 360.
                                if (!binding.toolbar.isShown) {
                                    toggleActionBar(true)
                                    actionBarHidden = false
                                    recordTouchDown(event)
                                    swipeEnabled = false
                                    return@OnTouchListener true
                                }
                            } else if (swipeStartY > lastTouchY && !actionBarHidden) {
                                // 向上，减少Toolbar，收紧限制
                                if (!binding.toolbar.isShown) {
                                    // The bar is already not shown on an upward drag, so the flags
                                    // stay as they are and the move goes on to the WebView.
                                    return@OnTouchListener false
                                }
                                // Hiding resets the baseline and consumes this move event, so the
                                // WebView does not also scroll on it.
                                toggleActionBar(false)
                                actionBarHidden = true
                                recordTouchDown(event)
                                swipeEnabled = false
                                return@OnTouchListener true
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Ending the gesture lets the next drag toggle the bar again.
                        swipeEnabled = true
                        lastTouchX = event.x
                        lastTouchY = event.y
                        val eventTime = event.eventTime
                        swipeDeltaX = abs(swipeStartX - lastTouchX)
                        swipeDeltaY = abs(swipeStartY - lastTouchY)
                        val swipeTotalTime = eventTime - downTime
                        // A flick needs less than 150 px of vertical movement, more than 100 px of
                        // horizontal movement, and less than 220 ms since the baseline. Example: x
                        // goes from 400 to 250 in 180 ms with 40 px of vertical movement, so the
                        // horizontal delta is 150, the start is greater than the end, and
                        // scrollPage(true) moves forward.
                        if (swipeDeltaY < 150f && swipeDeltaX > 100f && swipeTotalTime < 220) {
                            // 向左
                            if (swipeStartX < lastTouchX) {
                                scrollPage(false)
                                return@OnTouchListener true
                            } else if (swipeStartX > lastTouchX) {
                                // 向右
                                scrollPage(true)
                                return@OnTouchListener true
                            }
                        }
                    }
                }
            }
            // Every event that reaches this line is left unconsumed.
            false
        }

    /**
     * Moves the change to the UI thread because it touches the window and the requested
     * orientation. runOnUiThread runs the block at once when already on that thread.
     */
    private val toggleListener =
        object : VideoEnabledWebChromeClient.ToggleListener {
            override fun onToggle(fullscreen: Boolean) {
                println("=========toggle===========")
                runOnUiThread { setFullscreen(fullscreen) }
            }
        }

    /**
     * Receives responses the WebView hands to its download listener. Unlike handleSpecialUrl it
     * checks no extension, and it always sends the URL with the current articleTitle and an empty
     * date.
     */
    private val downloadListener =
        DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            AppLogger.log(
                "setDownloadListener: url = $url, userAgent = $userAgent, " +
                    "contentDisposition = $contentDisposition, mimetype = $mimetype, " +
                    "contentLength = $contentLength",
            )
            onFileInfoReady(
                FileInfo(
                    downUrl = url,
                    articleName = articleTitle,
                    articleDate = "",
                ),
            )
        }

    /**
     * Reads all four extras and sets the activity title to the passed title. Only an empty URL
     * fails, and it shows a parameters error dialog before returning false.
     */
    override fun isParamsValid(): Boolean {
        fromSearch = intent.getBooleanExtra(fromSearchKey, false)
        articleId = intent.getStringExtra(articleIdKey) ?: ""
        articleUrl = intent.getStringExtra(articleUrlKey) ?: ""
        articleTitle = intent.getStringExtra(articleTitleKey) ?: ""
        title = if (articleTitle.isNotEmpty()) articleTitle else ""
        if (articleUrl.isEmpty()) {
            showLocalizedPositiveDialog(language, messageId = R.string.parameters_error)
            return false
        }
        return true
    }

    override fun getContentView(): View {
        binding = ActivitySubContentBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Makes the binding's toolbar the action bar with an up arrow. onOptionsItemSelected handles a
     * tap on the arrow by finishing.
     */
    override fun initViews() {
        setSupportActionBar(binding.toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Configures the WebView and installs its clients and listeners. With LOAD_CACHE_ELSE_NETWORK,
     * cached copies are used even when they are stale, and the network is used only when nothing
     * is cached.
     */
    override fun onViewsReady() {
        supportActionBar?.setTitleLoaded(articleTitle)
        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        binding.webView.setWebViewClient(
            object : WebViewClient() {
                override fun onPageFinished(
                    view: WebView?,
                    url: String?,
                ) {
                    super.onPageFinished(view, url)
                    // Each finished load, including later navigations, raises pageCount and marks
                    // the page as loaded for the Save gate.
                    pageCount++
                    pageLoaded = true
                    if (fromSearch && articleId.isNotEmpty()) {
                        searchViewModel.selectItem(articleId, 1)
                    }
                }

                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?,
                ) {
                    super.onPageStarted(view, url, favicon)
                }

                // Every non-null URL is consumed here. A file link goes to handleSpecialUrl; any
                // other URL is loaded into this same WebView, so navigation stays inside the
                // activity.
                @TargetApi(21)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    request?.url?.toString()?.let {
                        if (!handleSpecialUrl(it, articleTitle, "")) {
                            binding.webView.loadUrl(it)
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // The older string-based overload, with the same handling for platforms that call
                // it.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?,
                ): Boolean {
                    url?.let {
                        if (!handleSpecialUrl(it, articleTitle, "")) {
                            binding.webView.loadUrl(it)
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            },
        )
        // Loading view handed to the chrome client for video playback, inflated without a parent.
        val html5VideoView = layoutInflater.inflate(R.layout.view_loading_video, null)
        webChromeClient =
            object : VideoEnabledWebChromeClient(
                binding.nonVideoLayout,
                binding.fullscreenLayout,
                html5VideoView,
                binding.webView,
            ) {
                // If the base poster lookup throws, the launcher icon is decoded and shown in its
                // place.
                override fun getDefaultVideoPoster(): Bitmap? {
                    return try {
                        super.getDefaultVideoPoster()
                    } catch (e: Exception) {
                        BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                    }
                }

                override fun onProgressChanged(
                    view: WebView,
                    progress: Int,
                ) {
                    // The bar stays visible below 100 and disappears at exactly 100, which is also
                    // the value the Save gate requires.
                    loadProgress = progress
                    binding.webviewLoadingProgress.progress = progress
                    binding.webviewLoadingProgress.visibility = if (progress == 100) View.GONE else View.VISIBLE
                    super.onProgressChanged(view, progress)
                }

                override fun onReceivedTitle(
                    view: WebView?,
                    title: String?,
                ) {
                    super.onReceivedTitle(view, title)
                    // A null title becomes empty. The title is cut only when "|" appears after
                    // index 0. Example: "News: Today | Site" becomes "News: Today" after the cut
                    // and trim, then "News_ Today", because each run of / \ : * " < > | turns into
                    // one underscore and a single trailing underscore is dropped.
                    articleTitle = title.orEmpty()
                    AppLogger.log("onReceivedTitle()  当前文章标题: $articleTitle")

                    val endSubIndex = articleTitle.indexOf("|")
                    if (endSubIndex > 0) {
                        val subStr = articleTitle.substring(0, endSubIndex)
                        articleTitle = subStr.trim().replace(Regex("[/\\\\:*\"<>|]+"), "_")
                        if (articleTitle.endsWith("_")) {
                            articleTitle = articleTitle.substring(0, articleTitle.length - 1)
                        }
                    }
                    AppLogger.log("onReceivedTitle() 当前文章标题(修正)：$articleTitle")
                }
            }
        // The toggle listener is attached before the client is installed on the WebView.
        webChromeClient.setToggleListener(toggleListener)
        binding.webView.setWebChromeClient(webChromeClient)
        binding.webView.setDownloadListener(downloadListener)
        /**
         * 点击时的动作，适用于WebView有内容时的情形，以判定Toolbar是否显示
         */
        binding.webView.setOnTouchListener(webViewTouchListener)
    }

    /**
     * Observers are registered before the first load starts, so results triggered from the page
     * are not missed.
     */
    override fun onReady() {
        observeViewModels()
        initAnimations()
        syncActionBarWithOrientation()
        observeNetwork()
        loadArticleUrl(articleUrl)
    }

    private fun initAnimations() {
        fadeInAnimation = AlphaAnimation(0.3f, 1.0f)
        subtleFadeInAnimation = AlphaAnimation(0.6f, 1.0f)
        fadeInAnimation?.duration = 500L
        subtleFadeInAnimation?.duration = 500L
    }

    private fun observeViewModels() {
        // A null value is ignored, and an empty one shows an error dialog. Any other URL is stored
        // in pendingFileInfo and sent through openUrl, so a URL that matches neither radio pattern
        // goes on to the disk and duplicate checks.
        radioViewModel.mp3Url.observe(this) { url ->
            if (url != null) {
                if (url.isEmpty()) {
                    showLocalizedPositiveDialog(
                        messageId = R.string.media_player_error_for_no_valid_url,
                        positiveButtonId = R.string.button_name_exit,
                    )
                } else {
                    pendingFileInfo = FileInfo(downUrl = url)
                    openUrl(url)
                }
            }
        }
        // True warns that the file exists or is already queued. False shows the add-to-queue
        // message and queues pendingFileInfo's URL right away, because the dialog's positive
        // action is empty. With no pendingFileInfo, nothing is queued.
        downloadViewModel.duplicateCheckResult.observe(this) { value ->
            value?.let {
                if (it) {
                    showLocalizedPositiveDialog(language, messageId = R.string.file_is_exist_or_in_queue)
                } else {
                    pendingFileInfo?.let { info ->
                        showLocalizedFormattedPositiveDialog(
                            language,
                            messageId = R.string.add_url_to_download_queue,
                            formatArgs = arrayOf(FileManager.getFileName(info.downUrl)),
                            povAction = {},
                        )
                        downloadViewModel.addTask(
                            info.downUrl,
                            checkNetworkAccess(),
                            articleTitle,
                            "",
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds a new ConnectionLiveData bound to this activity's lifecycle and copies each reported
     * state into connected.
     */
    private fun observeNetwork() {
        ConnectionLiveData().observe(this@SubContentActivity) {
            connected = it.isConnected
            AppLogger.log("PROCESS- NET[${Build.VERSION.SDK_INT}]: isConnected = $connected,")
        }
    }

    /**
     * Resets progress and the loaded flag before loading. The argument is only checked for
     * emptiness; the URL loaded is the articleUrl field, which onReady passes in anyway.
     */
    private fun loadArticleUrl(articleUrl: String?) {
        loadProgress = 0
        if (!articleUrl.isNullOrEmpty()) {
            pageLoaded = false
            binding.webView.loadUrl(this@SubContentActivity.articleUrl)
        } else {
            showLocalizedPositiveDialog(language, messageId = R.string.net_result_error_url)
        }
    }

    /**
     * Resets the tap and swipe baselines and the timer. Runs on ACTION_DOWN and after each toolbar
     * toggle, so timing and distance restart from that point.
     */
    private fun recordTouchDown(event: MotionEvent) {
        tapStartX = event.x
        tapStartY = event.y
        swipeStartX = event.x
        swipeStartY = event.y
        downTime = event.eventTime
        moved = false
    }

    /**
     * Example: with a tap start of (100, 100), a pointer at (106, 112) gives |dy| = 12, more than
     * 10, so the result is true.
     */
    private fun isTouchMoved(event: MotionEvent): Boolean =
        moved || abs(event.x - tapStartX) > 10.0 || abs(event.y - tapStartY) > 10.0

    /**
     * forward moves ahead in history and false moves back. At an end, a dialog appears only once
     * more than one page has finished loading, so flicks on the first page alone are ignored.
     */
    private fun scrollPage(forward: Boolean) {
        if (forward) {
            if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            } else {
                if (pageCount <= 1) return
                showLocalizedPositiveDialog(language, messageId = R.string.the_last_page_notify)
            }
        } else {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                if (pageCount <= 1) return
                showLocalizedPositiveDialog(language, messageId = R.string.the_first_page_notify)
            }
        }
    }

    /**
     * Uses the adapter without a document name and sends nothing if the WebView returns no
     * adapter.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun printPageLegacy() {
        val printAdapter = binding.webView.createPrintDocumentAdapter()
        val jobName = "保存网页为PDF文件"
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        if (printAdapter != null) {
            printManager.print(
                jobName,
                printAdapter,
                createPrintAttributes(),
            )
        }
    }

    /**
     * Names the document after the current, cleaned articleTitle and sends it to the system print
     * service as a colour A4 job.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun printPage() {
        val printAdapter = binding.webView.createPrintDocumentAdapter(articleTitle)
        val jobName = "保存网页为PDF文件"
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(
            jobName,
            printAdapter,
            createPrintAttributes(),
        )
    }

    private fun createPrintAttributes(): PrintAttributes {
        val builder = PrintAttributes.Builder()
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        return builder.build()
    }

    /**
     * Opens a share chooser with plain text. On API 21 and later the flags open it as a separate
     * document task; older versions use the deprecated flag that clears it when the task is reset.
     */
    private fun shareText(text: String) {
        val intentBuilder = ShareCompat.IntentBuilder.from(this)
        val intent = intentBuilder.setText(text).setType("text/plain").createChooserIntent()
        intent.addFlags(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            } else {
                @Suppress("DEPRECATION")
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
            },
        )
        startActivity(intent)
    }

    /**
     * Changes only the action bar. Callers keep actionBarHidden in step themselves.
     */
    private fun toggleActionBar(toShow: Boolean) {
        if (toShow) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    /**
     * Shows the action bar when action is true and hides it otherwise.
     */
    private fun updateActionBar(
        action: Boolean,
        isFullscreen: Boolean,
    ) {
        if (action) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    /**
     * True - landscape；False - portaint.
     */
    private fun setFullscreen(fullscreen: Boolean) {
        // Entering full screen forces landscape, hides the bar, adds the full-screen and
        // keep-screen-on flags, and on API 28 and later draws into short-edge cutouts. Leaving it
        // forces portrait and clears both flags. Assigning window.attributes again applies the
        // changes, and the system bars switch 300 ms later through the main looper.
        if (fullscreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            supportActionBar?.hide()
            window.attributes =
                window.attributes.apply {
                    @Suppress("DEPRECATION")
                    flags = flags.or(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    flags = flags.or(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }
            Handler(Looper.getMainLooper()).postDelayed({ hideSystemBars() }, 300L)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            supportActionBar?.show()
            window.attributes =
                window.attributes.apply {
                    @Suppress("DEPRECATION")
                    flags = flags.and(WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
                    flags = flags.and(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv())
                }
            Handler(Looper.getMainLooper()).postDelayed({ showSystemBars() }, 300L)
        }
    }

    /**
     * 隐藏系统状态栏和导航栏（沉浸式）
     */
    private fun hideSystemBars() {
        // API 30 and later use the insets controller. Older versions use IMMERSIVE_STICKY, where
        // the bars reappear briefly on a swipe from the edge and then hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.hide(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars(),
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    /**
     * 显示系统状态栏和导航栏
     */
    private fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.show(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars(),
            )
        } else {
            // Replacing the whole value drops the hide flags set in hideSystemBars and keeps only
            // the two layout flags.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Replaces the three item titles with strings for the current language. It does nothing until
     * onCreateOptionsMenu has stored a menu.
     */
    private fun updateMenuTitles() {
        optionsMenu?.apply {
            findItem(R.id.menu_share).title = R.string.menu_share.getLocalizedString(this@SubContentActivity, language)
            findItem(R.id.menu_save).title = R.string.menu_save.getLocalizedString(this@SubContentActivity, language)
            findItem(R.id.menu_select_saving_path).title =
                R.string.menu_select_saving_path.getLocalizedString(this@SubContentActivity, language)
        }
    }

    /**
     * Sets the first bar state from the orientation at startup: shown in portrait, hidden in
     * landscape, and unchanged for any other value.
     */
    private fun syncActionBarWithOrientation() {
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                updateActionBar(true, true)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                updateActionBar(false, true)
            }
        }
    }

    /**
     * True when a VPN is reported (checked only on API 23 and later) or when the last network
     * state was connected. The result goes to the download task calls.
     */
    private fun checkNetworkAccess(): Boolean =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isVPNConnected()) || connected

    /**
     * Returns true if the url is handled here instead of being loaded in the WebView.
     */
    private fun handleSpecialUrl(
        url: String,
        articleName: String,
        articleDate: String,
    ): Boolean {
        // An empty URL counts as handled, so nothing is loaded for it. If getFileExtension returns an
        // empty result, the URL loads as a page. A match in either list sends the URL to
        // onFileInfoReady, with the page title and an empty date.
        if (TextUtils.isEmpty(url)) return true
        // Both lists lead to the same handling. An extension found in neither list lets the URL
        // load as a page.
        val extension = FileManager.getFileExtension(url)
        if (extension.isEmpty()) return false
        when {
            PermissionList.primaryList.contains(extension) -> {
                onFileInfoReady(
                    fileInfo =
                        FileInfo(
                            downUrl = url,
                            articleName = articleName,
                            articleDate = articleDate,
                        ),
                )
                return true
            }
            PermissionList.secondaryList.contains(extension) -> {
                onFileInfoReady(
                    fileInfo =
                        FileInfo(
                            downUrl = url,
                            articleName = articleName,
                            articleDate = articleDate,
                        ),
                )
                return true
            }
            else -> return false
        }
    }

    /**
     * Runs the download path for a FileInfo given to the base class.
     */
    override fun doWork(fileInfo: FileInfo) {
        startDownload(fileInfo)
    }

    /**
     * Stops with a dialog on an empty URL, then on a missing connection. This checks only
     * connected, not a VPN, before handing the URL to openUrl.
     */
    private fun startDownload(fileInfo: FileInfo) {
        if (fileInfo.downUrl.isEmpty()) {
            showLocalizedPositiveDialog(language, messageId = R.string.parameters_error)
            return
        }
        if (!connected) {
            showLocalizedPositiveDialog(language, messageId = R.string.error_no_network_pure)
            return
        }
        openUrl(fileInfo.downUrl)
    }

    private fun openUrl(url: String) {
        var resultUrl = url
        // Links ending in .html on the first host are turned into a radio article URL using the
        // extracted id. Links ending in .xml on the second host are fetched directly. The radio
        // result comes back through mp3Url and reaches openUrl again.
        if (resultUrl.startsWith("http://www.broadcast.example") && resultUrl.normalizeUrl().endsWith(".html")) {
            // An empty id stops with a parse error dialog. A found id is formatted into the
            // radio_article_url string before the view model is asked for the mp3 URL.
            val articleId = ArticleHtmlParser.extractArticleId(resultUrl)
            if (articleId.isEmpty()) {
                showLocalizedPositiveDialog(language, messageId = R.string.parse_error_for_radio_url)
                return
            }
            resultUrl = getString(R.string.radio_article_url, articleId)
            radioViewModel.loadRadioArticleMp3Url(resultUrl)
            return
        } else if (resultUrl.startsWith("http://app.broadcast.example") && resultUrl.normalizeUrl().endsWith(".xml")) {
            radioViewModel.loadRadioArticleMp3Url(resultUrl)
            return
        }

        // An empty path, or a path that is not an existing file, skips the re-download dialog.
        val downloadPath = FileManager.getDownloadPath(resultUrl)
        // A file already on disk is downloaded again only if the user confirms, and the old file
        // is deleted first. Otherwise checkDownloadDuplicated reports through duplicateCheckResult.
        if (downloadPath.isNotEmpty() && FileManager.isFile(downloadPath)) {
            showLocalizedConfirmDialog(
                language = language,
                messageId = R.string.file_has_been_downloaded,
                positiveButtonId = R.string.button_name_download_again,
                povAction = {
                    FileManager.deleteFile(downloadPath)
                    downloadViewModel.addTaskAgain(resultUrl, checkNetworkAccess(), articleTitle, "")
                },
            )
        } else {
            downloadViewModel.checkDownloadDuplicated(resultUrl)
        }
    }

    /**
     * Back does nothing while video is in full screen. Otherwise it steps back through WebView
     * history and finishes the activity only when there is no history left.
     */
    override fun onBackPressed() {
        if (::webChromeClient.isInitialized && webChromeClient.isVideoFullscreen) {
            return
        }
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            finish()
        }
    }

    /**
     * When this is called, landscape hides the action bar and portrait shows it. Any other
     * orientation changes nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                updateActionBar(false, false)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                updateActionBar(true, false)
            }
            else -> {}
        }
    }

    /**
     * Keeps the menu reference and localizes its titles right after inflating it.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sub_content_main, menu)
        optionsMenu = menu
        updateMenuTitles()
        return true
    }

    /**
     * Stops loading, drops child views and destroys the WebView after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.webView.apply {
            stopLoading()
            removeAllViews()
            destroy()
        }
    }

    /**
     * Picking a save folder works only on API 29 and later. Save waits until the page is loaded
     * and progress is 100, then chooses the print path by API level. Share sends the URL from the
     * extras, not the page currently shown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_select_saving_path -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    setWaitingForTree(true)
                    requestSaveTreeUri()
                }
            }
            R.id.menu_save -> {
                if (!pageLoaded || loadProgress < 100) {
                    showToast(
                        ResourceStrings.getString(this, language.name, R.string.save_after_page_loaded_over),
                        false,
                    )
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        printPageLegacy()
                    } else {
                        printPage()
                    }
                }
            }
            R.id.menu_share -> shareText(articleUrl)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The save-path item is visible only with scoped storage, and Save only on API 19 and later.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_select_saving_path)?.isVisible = FileManager.isScopedStorage()
        menu?.findItem(R.id.menu_save)?.isVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Extra keys that createIntent writes and isParamsValid reads; both sides must use the same
     * names.
     */
    companion object {
        val fromSearchKey = "is_from_search"
        val articleIdKey = "article_id"
        val articleUrlKey = "article_url"
        val articleTitleKey = "article_title"

        /**
         * Builds the launch intent with all four extras. fromSearch and articleId default to false
         * and empty, so search-only behaviour stays off unless the caller asks for it.
         */
        fun createIntent(
            context: Context,
            fromSearch: Boolean = false,
            articleId: String = "",
            articleUrl: String,
            articleTitle: String,
        ): Intent =
            Intent(context, SubContentActivity::class.java).apply {
                putExtra(fromSearchKey, fromSearch)
                putExtra(articleIdKey, articleId)
                putExtra(articleUrlKey, articleUrl)
                putExtra(articleTitleKey, articleTitle)
            }
    }
}

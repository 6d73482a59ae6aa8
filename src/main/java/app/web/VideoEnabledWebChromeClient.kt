/*
 * WebView callbacks for fullscreen video: onShowCustomView parks the player view in the video
 * container and onHideCustomView undoes it, with isVideoFullscreen, customView and
 * customViewCallback as the state they share. onBackPressed lets the host send Back through the
 * same exit path.
 */
package app.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import org.elmeno.elmeno.util.wiget.VideoEnabledWebView

/**
 * Moves a page's HTML5 video into [videoView] for fullscreen, hiding [nonVideoView], and back;
 * [loadingView] shows while the video loads. The listener hears each switch.
 */
open class VideoEnabledWebChromeClient(
    private val nonVideoView: View,
    private val videoView: ViewGroup,
    private val loadingView: View,
    @Suppress("unused") private val webView: VideoEnabledWebView
) : WebChromeClient() {

    interface ToggleListener {
        fun onToggle(fullscreen: Boolean)
    }

    var isVideoFullscreen = false
        private set
    private var toggleListener: ToggleListener? = null
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    fun setToggleListener(listener: ToggleListener) {
        toggleListener = listener
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        customView = view
        customViewCallback = callback
        nonVideoView.visibility = View.INVISIBLE
        // MATCH_PARENT in both directions so the player fills the container.
        videoView.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoView.visibility = View.VISIBLE
        isVideoFullscreen = true
        toggleListener?.onToggle(true)
    }

    override fun onHideCustomView() {
        // Guards against a hide without a matching show, or a second hide, which would act on a
        // view and callback that are already cleared.
        if (!isVideoFullscreen) return
        videoView.removeView(customView)
        videoView.visibility = View.INVISIBLE
        nonVideoView.visibility = View.VISIBLE
        // Tells WebView the custom view was dismissed before the stored references are dropped.
        customViewCallback?.onCustomViewHidden()
        customView = null
        customViewCallback = null
        isVideoFullscreen = false
        toggleListener?.onToggle(false)
    }

    override fun getVideoLoadingProgressView(): View = loadingView

    /** Leaves fullscreen video; true when there was one to leave. */
    fun onBackPressed(): Boolean {
        if (!isVideoFullscreen) return false
        onHideCustomView()
        return true
    }
}

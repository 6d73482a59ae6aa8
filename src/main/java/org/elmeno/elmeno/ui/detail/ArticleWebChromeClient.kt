/*
 * Extends a video-capable chrome client for the article screen by passing the sliding panel, video
 * container, loading view and web view up to it. It also feeds page load progress back into the
 * owning activity's field and its progress bar.
 */
package org.elmeno.elmeno.ui.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import app.media.AppLogger
import app.web.VideoEnabledWebChromeClient
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.elmeno.elmeno.R
import org.elmeno.elmeno.util.wiget.VideoEnabledWebView

/**
 * Shows the page load progress and falls back to the launcher icon when no default video poster is available.
 */
class ArticleWebChromeClient internal constructor(
    loadingView: View, private val activity: ArticleDetailActivity, slidingLayout: SlidingUpPanelLayout,
    videoLayout: RelativeLayout, webView: VideoEnabledWebView
) : VideoEnabledWebChromeClient(
    slidingLayout,
    videoLayout,
    loadingView,
    webView
) {
    override fun getDefaultVideoPoster(): Bitmap? {
        return try {
            super.getDefaultVideoPoster()
        } catch (e: Exception) {
            BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        AppLogger.log("------onProgressChanged: $newProgress")
        activity.loadProgress = newProgress
        activity.binding.webviewLoadingProgress.progress = newProgress
        // The bar hides only at exactly 100; any lower value, including 0, keeps it shown.
        activity.binding.webviewLoadingProgress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
        super.onProgressChanged(view, newProgress)
    }

}

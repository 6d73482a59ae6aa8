/*
 * Handles the font size slider. Each progress change updates the percentage label and stores the
 * value on the activity and in preferences. It then rewrites the article HTML with the new size
 * and the current CSS, and reloads it in the web view.
 */
package org.elmeno.elmeno.ui.detail

import android.widget.SeekBar
import android.widget.TextView
import app.media.ArticleHtmlParser
import app.search.FontConfig
import app.ui.util.putPrefInt
import app.ui.util.setTextViewString

class FontSizeSeekListener internal constructor(val label: TextView, private val activity: ArticleDetailActivity) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        isFromUser: Boolean,
    ) {
        // Progress is an offset from 100 percent, so progress 20 shows "120 %" and renders at size
        // 120.
        label.setTextViewString("${progress + 100} %")
        activity.fontZoomScale = progress
        activity.putPrefInt(ArticleDetailActivity.FONT_ZOOM_KEY, progress)
        var html = ArticleHtmlParser.replaceFontSize(
            activity.articleHtml,
            activity.fontZoomScale + 100,
            false,
            FontConfig.getCurrentCss()
        )
        activity.binding.webView.loadDataWithBaseURL(
            activity.language.baseUrl,
            html,
            "text/html",
            "utf-8",
            null
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }


}

package org.elmeno.elmeno.util.wiget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The WebView of the reader screens; VideoEnabledWebChromeClient shows its HTML5 videos fullscreen. */
class VideoEnabledWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs)

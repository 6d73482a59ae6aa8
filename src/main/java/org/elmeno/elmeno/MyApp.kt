/*
 * Application subclass that keeps the application context in a static field for code outside
 * Android components, and builds ExoPlayer data source factories. The HTTP side of those factories
 * uses a user agent string that onCreate sets, so factories should be created only after onCreate
 * has run.
 */
package org.elmeno.elmeno

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

class MyApp : MultiDexApplication() {
    private var userAgent: String = ""

    companion object {
        /**
         * Assigned at the end of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException, which is why the database singletons must not be
         * opened before the application is created.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        prepare()
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Factories built from createHttpDataSourceFactory read this field at creation time, so
        // only factories made after this line carry the ExoPlayer-formatted user agent.
        userAgent = Util.getUserAgent(this,
            "NewsReaderExoplayer"
        )
        appContext = applicationContext
    }

    private fun prepare() {
    }

    fun isDebug(): Boolean {
        return false
    }

    /** No decoder extensions are bundled, so the player uses the platform decoders only. */
    fun useExtensionRenderers(): Boolean = false

    private fun createHttpDataSourceFactory(): HttpDataSource.Factory {
        // run returns its last expression; each Factory setter returns the same factory, so the
        // fully configured factory is what comes back.
        return DefaultHttpDataSource.Factory().run {
            setUserAgent(userAgent)
            // Both timeouts are 8000 ms, i.e. 8 seconds to connect and 8 seconds between reads.
            setConnectTimeoutMs(8000)
            setReadTimeoutMs(8000)
            setAllowCrossProtocolRedirects(true)
        }
    }

    fun createDataSourceFactory(): DataSource.Factory {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http(s)
        // URIs to the HTTP factory.
        return DefaultDataSourceFactory(this, createHttpDataSourceFactory())
    }
}

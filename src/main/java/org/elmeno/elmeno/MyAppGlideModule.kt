/*
 * Configures the app-wide Glide instance when Glide's generated code initializes it. Network image
 * loads go through an OkHttp client from the shared client factory. By default images decode as
 * RGB_565 with a 30 second timeout and all variants are cached on disk. The disk cache is a 200 MB
 * LRU directory under the article parser's cache path, and the memory cache holds 10 MB.
 */
package org.elmeno.elmeno

import android.content.Context
import app.media.ArticleHtmlParser
import app.media.HttpClientFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.InputStream

@GlideModule
class MyAppGlideModule : AppGlideModule() {

    private fun createGlideDiskCache(context: Context): DiskCache {
        val cachePath = ArticleHtmlParser.getDiskCachePath(context)
        // 200 * 1000 * 1000L is 200,000,000 bytes; the Long literal keeps the product out of Int
        // arithmetic.
        return DiskLruCacheWrapper.create(File(cachePath, "GlidePhoto"), 200 * 1000 * 1000L)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient = HttpClientFactory.buildClient()
            .build()
        // replace drops Glide's default GlideUrl-to-InputStream loader, so every URL image request
        // uses this OkHttp client.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        val decodeOpt = RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .timeout(30 * 1000)
        builder.setDefaultRequestOptions(decodeOpt)
        // 10 * 1024 * 1024 is 10,485,760 bytes of decoded resources kept in memory.
        val customMemSize = 10 * 1024 * 1024L
        builder.setMemoryCache(LruResourceCache(customMemSize))
        val diskOpt = decodeOpt
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        // This second call replaces the defaults set above, so the effective defaults are the
        // decode format and timeout plus DiskCacheStrategy.ALL.
        builder.setDefaultRequestOptions(diskOpt)
        // The lambda is a DiskCache.Factory, so Glide builds the cache lazily on first disk
        // access, not here.
        builder.setDiskCache { createGlideDiskCache(context) }
    }

    /**
     * Returning false stops Glide from scanning the manifest for older-style GlideModule
     * declarations.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}

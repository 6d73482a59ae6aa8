/*
 * Shows one remote image in a zoomable SubsamplingScaleImageView, launched through createIntent
 * with an ImageUrl that carries a large and a small address. onCreate reads the ImageUrl and
 * finishes at once when hasUrl() is false. Otherwise, 100 ms later, it starts watching
 * connectivity, sets the zoom limits and progress colour, and starts the load. loadImage picks the
 * large address when it is non-empty, and a failed large load hands over to loadLowResImage. Both
 * Glide targets receive the image as a File, hide the progress bar and show it at scale 0.5, while
 * failures end on an error drawable chosen by language and font.
 */
package org.elmeno.elmeno.ui.images

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import app.search.FontConfig
import app.search.FontConfig.FontType
import app.threading.GlideHelper
import java.io.File
import app.media.AppLogger
import app.model.ImageUrl
import app.model.SearchEngine
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.ActivityShowImageBinding
import org.elmeno.elmeno.util.extention.ConnectionLiveData
import app.ui.util.applyNightMode
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedFormattedString
import app.ui.util.getThemeColor
import app.ui.util.setProgressColor
import app.ui.util.showLocalizedPositiveDialog
import app.ui.util.showMessageDialog

/**
 * ShowImageActivity
 *
 * 传入参数：ImageUrl对象（其中包含大图和小图两个网址）
 *
 * 使用 SubsamplingScaleImageView 显示图片，支持缩放。
 * 图片加载流程（Glide CustomViewTarget 回调）：
 * ┌─ 检查是否有 largeImageUrl
 * │   ├─ 有 → 加载大图
 * │   │    ├─ 成功 → 显示
 * │   │    └─ 失败 → 有小图时回退加载小图
 * │   └─ 无 → 直接加载小图
 *     │    ├─ 成功 → 显示
 *     │    └─ 失败 → 显示错误图
 */
class ShowImageActivity : AppCompatActivity() {

    companion object ShowImageLauncher {
        /**
         * Shared key: createIntent writes the ImageUrl under it, and readImageArgs reads it back
         * from the saved state or the launch intent.
         */
        val extraKey: String = "url"

        /**
         * The ImageUrl goes in as a Parcelable extra, which matches the getParcelable calls in
         * readImageArgs.
         */
        fun createIntent(context: Context, url: ImageUrl): Intent {
            return Intent(context, ShowImageActivity::class.java).apply {
                putExtra(extraKey, url)
            }
        }
    }

    // region ➤ 初始化组件
    private lateinit var binding: ActivityShowImageBinding

    // 当前语言（gb/en/b5）
    private lateinit var language: SearchEngine

    // 图片对象（包含大图和小图地址）
    private lateinit var imageUrl: ImageUrl
    // endregion

    // region ➤ 状态/数据

    @Volatile
    private var networkConnected: Boolean = false

    // 获取网络状态
    val isNetworkConnected: Boolean get() = networkConnected

    // 图片缩放的初始比例（0.5 表示初始缩小为原始尺寸的一半）
    private val initialScale = 0.5f

    // endregion

    // region ➤ 生命周期回调

    override fun onCreate(savedInstanceState: Bundle?) {

        // 恢复用户保存的夜间模式设置，在 super.onCreate() 之前调用
        applyNightMode()

        super.onCreate(savedInstanceState)

        // 初始化 ViewBinding
        binding = ActivityShowImageBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // 阶段1：读取参数，参数无效则关闭页面
        if (!readImageArgs(savedInstanceState)) {
            // Finishing here skips scheduleInit, so no observer, view setup or Glide request is
            // started; binding is already set, so onDestroy can still recycle the view.
            finish()
            return
        }

        // 阶段2：延迟执行其余初始化
        scheduleInit()
    }

    override fun onDestroy() {
        super.onDestroy()

        // 释放 SubsamplingScaleImageView 资源
        binding.imageView.recycle()
    }
    // endregion

    // region ➤ 初始化逻辑

    // 延迟 100ms 后在主线程执行初始化
    private fun scheduleInit() {
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed block can run after the activity is gone, for example when the user
            // leaves within the 100 ms; the isDestroyed check then skips observing, view setup and
            // loading.
            if (!isDestroyed) runDeferredInit()
        }, 100)
    }

    private fun runDeferredInit() {
        observeNetwork()
        setupViews()
        loadImage()
    }

    // 失败图片资源映射
    // 语言（gb/en/b5）× 字体（系统/隶书/楷体）
    private fun resolveErrorImage(): Int = when (language.name) {
        // 中文简体
        "gb" -> when (FontConfig.getCurrentFont()) {
            // The inner when has no else, so it covers every FontType value; for example language
            // "en" with FONT_KAITI resolves to load_photo_error_en_kaiti, and any language name
            // other than "gb" or "en" falls through to the b5 set.
            FontType.FONT_SYSTEM -> R.drawable.load_photo_error_gb_system
            FontType.FONT_LISHU -> R.drawable.load_photo_error_gb_lishu
            FontType.FONT_KAITI -> R.drawable.load_photo_error_gb_kaiti
        }
        // 英文
        "en" -> when (FontConfig.getCurrentFont()) {
            FontType.FONT_SYSTEM -> R.drawable.load_photo_error_en_system
            FontType.FONT_LISHU -> R.drawable.load_photo_error_en_lishu
            FontType.FONT_KAITI -> R.drawable.load_photo_error_en_kaiti
        }
        // 中文繁体及其他
        else -> when (FontConfig.getCurrentFont()) {
            FontType.FONT_SYSTEM -> R.drawable.load_photo_error_b5_system
            FontType.FONT_LISHU -> R.drawable.load_photo_error_b5_lishu
            FontType.FONT_KAITI -> R.drawable.load_photo_error_b5_kaiti
        }
    }

    /**
     * Observed with this activity as the lifecycle owner, so events stop once it is destroyed, and
     * each emission only updates networkConnected and logs.
     */
    private fun observeNetwork() {
        // 监听网络状态变化
        ConnectionLiveData().observe(this@ShowImageActivity) { event ->
            onNetworkChanged(event)
        }
    }

    private fun onNetworkChanged(event: ConnectionLiveData.ConnectionState) {
        // networkConnected starts false and changes only on emissions, so a load that fails before
        // the first event is treated as offline.
        networkConnected = event.isConnected
        AppLogger.log("PROCESS : NetWork connected state: ${event.isConnected}")
    }

    // 读取图片参数：参数无效时提示错误，返回 false
    private fun readImageArgs(bundle: Bundle?): Boolean {
        // The language is read first so that the error dialog below, and every later dialog and
        // error image, use it.
        language = getContextLanguage()

        // The saved-state bundle is checked before the launch intent; when neither holds the
        // extra, an ImageUrl with two empty strings keeps imageUrl initialised so hasUrl() can
        // reject it.
        imageUrl = bundle?.getParcelable(ShowImageLauncher.extraKey)
            ?: intent.getParcelableExtra(ShowImageLauncher.extraKey)
            ?: ImageUrl("", "")

        if (imageUrl.hasUrl().not()) {
            showLocalizedPositiveDialog(
                language,
                messageId = R.string.parameters_error
            )
        }

        // A false result makes onCreate finish right after the dialog is requested.
        return imageUrl.hasUrl()
    }

    private fun setupViews() {
        // 设置 SubsamplingScaleImageView 的缩放限制
        binding.imageView.maxScale = 10f // 最大10倍缩放
        binding.imageView.minScale = 0.1f // 最小0.1倍缩放

        // 进度条颜色
        val progressBarColor = R.color.colorAccent.getThemeColor(
            this@ShowImageActivity,
            theme
        )
        // The accent colour is resolved against the current theme, so it follows the night mode
        // applied in onCreate.
        binding.pbLoadingImage.setProgressColor(progressBarColor)
    }

    // 图片加载：有大图地址则加载大图，否则加载小图
    private fun loadImage() {
        // The choice rests only on whether the large address is non-empty; no request is made for
        // an empty large address.
        if (imageUrl.largeImageUrl.isNotEmpty()) {
            loadHighResImage()
        } else {
            loadLowResImage()
        }
    }

    private fun loadHighResImage() {
        // 显示加载进度
        binding.pbLoadingImage.visibility = View.VISIBLE

        // The target is typed to File, so Glide hands over the image as a local file, which the
        // view then reads through a file Uri.
        GlideHelper.requestsFor(binding.imageView)
            .load(imageUrl.largeImageUrl)
            .into(object : CustomViewTarget<SubsamplingScaleImageView, File>(binding.imageView) {

                // Nothing from the resource is kept elsewhere, so there is nothing to release when
                // Glide clears it.
                override fun onResourceCleared(placeholder: Drawable?) {
                    // 无需处理
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // The wording tells the user whether a fallback follows; it uses the same
                    // small-address test as the branch below.
                    val message = if (imageUrl.smallImageUrl.isNotEmpty()) {
                        "高分辨率图加载失败" + "，正在加载低分辨率图..."
                    } else {
                        "高分辨率图加载失败"
                    }

                    // 有小图时回退加载小图 (posted: Glide starts no load inside its own callback)
                    if (imageUrl.smallImageUrl.isNotEmpty()) {
                        binding.imageView.post { loadLowResImage() }
                    } else {
                        // With no fallback, the progress bar is hidden and the error drawable is
                        // set here; in the fallback branch the bar stays visible, because
                        // loadLowResImage shows it again.
                        binding.pbLoadingImage.visibility = View.GONE
                        binding.imageView.setImage(ImageSource.resource(resolveErrorImage()))
                    }

                    AppLogger.log(
                        "PROCESS: ${message} url=${imageUrl.largeImageUrl}"
                    )

                    // The dialog is shown in both branches, so the failure is reported even when
                    // the fallback load follows.
                    this@ShowImageActivity.showMessageDialog(message)
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    AppLogger.log(
                        "PROCESS: 高分辨率图加载成功 url=${imageUrl.largeImageUrl}"
                    )
                    binding.pbLoadingImage.visibility = View.GONE
                    // Scale 0.5 with the center at source point (0,0) and orientation 0. For
                    // example, a 4000×3000 file starts drawn at 2000×1500 px. 0.5 lies inside the
                    // 0.1–10 range set in setupViews.
                    binding.imageView.setImage(
                        ImageSource.uri(Uri.fromFile(resource)),
                        ImageViewState(initialScale, PointF(0f, 0f), 0)
                    )
                }
            })
    }

    // 加载小图；失败时提示并显示错误占位图
    private fun loadLowResImage() {

        // 显示加载进度
        binding.pbLoadingImage.visibility = View.VISIBLE

        GlideHelper.requestsFor(binding.imageView)
            .load(imageUrl.smallImageUrl)
            .into(object : CustomViewTarget<SubsamplingScaleImageView, File>(binding.imageView) {

                override fun onResourceCleared(placeholder: Drawable?) {
                    // 无需处理
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Unlike the large-image failure, this path has no further fallback, so it
                    // always ends on the error drawable.
                    binding.pbLoadingImage.visibility = View.GONE

                    AppLogger.log(
                        "PROCESS: 低分辨率图加载失败 url=${imageUrl.smallImageUrl}")

                    // 无网络时提示
                    if (isNetworkConnected.not()) {
                        this@ShowImageActivity.showLocalizedPositiveDialog(
                            language,
                            messageId = R.string.error_no_network_pure
                        )
                    }

                    // 图片加载失败的提示文字
                    val failureMessage = R.string.get_picture_failure.getLocalizedFormattedString(
                        this@ShowImageActivity,
                        language,
                        arrayOf(
                            imageUrl.smallImageUrl
                        )
                    )

                    this@ShowImageActivity.showMessageDialog(failureMessage)

                    // 显示错误占位图
                    binding.imageView.postDelayed({
                        // The error drawable is set 100 ms later through the view's queue, whereas
                        // the large-image path without a fallback sets it at once.
                        binding.imageView.setImage(ImageSource.resource(resolveErrorImage()))
                    }, 100)
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    AppLogger.log(
                        "PROCESS: 低分辨率图加载成功 url=${imageUrl.smallImageUrl}")
                    binding.pbLoadingImage.visibility = View.GONE
                    // Same initial state as the large image: scale 0.5 centred at source point
                    // (0,0), so a 1000×800 file starts drawn at 500×400 px.
                    binding.imageView.setImage(
                        ImageSource.uri(Uri.fromFile(resource)),
                        ImageViewState(initialScale, PointF(0f, 0f), 0)
                    )
                }
            })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // endregion
}

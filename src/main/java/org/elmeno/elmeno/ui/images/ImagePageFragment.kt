/*
 * Shows one image, passed in as a parcelable argument, in a zoomable subsampling view, downloading
 * it to a file through Glide. After the view is created, setupViews sets the zoom limits and
 * progress color, then loadImage chooses the large URL when it is non-empty and the small one
 * otherwise. If the large download fails, the small URL is tried after a short delay when one
 * exists. If the small download fails, a localized toast and an error drawable matched to language
 * and font are shown. The language is read in onCreate and must be set before any load or error
 * path runs.
 */
package org.elmeno.elmeno.ui.images

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import app.model.ImageInfo
import app.model.SearchEngine
import app.search.FontConfig
import app.threading.GlideHelper
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedFormattedString
import app.ui.util.getThemeColor
import app.ui.util.setProgressColor
import app.ui.util.showLocalizedPositiveDialog
import app.ui.util.showToast
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentImagePageBinding
import java.io.File

class ImagePageFragment : Fragment() {

    private lateinit var language: SearchEngine

    private lateinit var imagePage: ImageInfo
    private lateinit var binding: FragmentImagePageBinding

    /**
     * Applied only to the high-resolution image, with the view anchored at the top-left corner (0,
     * 0) and orientation 0; the standard image keeps the view's default state.
     */
    private val initialScale = 0.5f

    companion object {
        /**
         * Stores the image under the "image_page" key that onCreate reads back. A fragment created
         * any other way leaves imagePage unassigned, and onCreate's hasImageUrl check would then
         * throw because the lateinit field was never set.
         */
        fun newInstance(imagePage: ImageInfo): ImagePageFragment {
            val args = Bundle().apply {
                putParcelable("image_page", imagePage)
            }
            return ImagePageFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        language = context.getContextLanguage()

        arguments?.let {
            // The cast throws if the stored value is missing or is not an ImageInfo.
            imagePage = it.getParcelable<Parcelable>("image_page") as ImageInfo
        }

        // A missing URL only shows a dialog; creation is not stopped, so the view is still built
        // and loadImage still runs.
        if (!imagePage.hasImageUrl()) {
            activity?.let {
                it.showLocalizedPositiveDialog(
                    language,
                    messageId = R.string.parameters_error
                )
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentImagePageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run before loadImage so the zoom limits and progress color are in place
        // before any image arrives.
        setupViews()
        loadImage()
    }

    private fun setupViews() {
        // The zoom range is 0.1x to 10x, and the initial scale of 0.5 lies inside it.
        binding.imageView.maxScale = 10f
        binding.imageView.minScale = 0.1f

        context?.let { ctx ->
            val color = R.color.colorAccent.getThemeColor(ctx, ctx.theme)
            binding.progressBar.setProgressColor(color)
        }
    }

    private fun loadImage() {
        // 判断使用哪个URL加载
        if (imagePage.imageUrl.largeImageUrl.isNotEmpty()) {
            loadHighResImage()
        } else {
            loadStandardImage()
        }
    }

    private fun loadHighResImage() {
        binding.progressBar.visibility = View.VISIBLE

        GlideHelper
            .requestsFor(binding.imageView)
            .load(imagePage.imageUrl.largeImageUrl)
            .into(object : CustomViewTarget<SubsamplingScaleImageView, File>(binding.imageView) {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // 高分辨率加载失败时，如果存在标准图，则尝试加载它。
                    if (imagePage.imageUrl.smallImageUrl.isNotEmpty()) {
                        // The 100 ms post lets this failure callback return before a new request
                        // is started on the same view.
                        binding.imageView.postDelayed({ loadStandardImage() }, 100)
                    } else {
                        // 没有备用URL，直接显示错误
                        binding.progressBar.visibility = View.GONE
                        activity.showToast("高分辨率图加载失败")
                        // The placeholder is shown only when there is no standard URL left to try.
                        binding.imageView.setImage(ImageSource.resource(R.drawable.ic_photo_place_holder_24dp))
                    }
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    binding.progressBar.visibility = View.GONE
                    binding.imageView.setImage(
                        ImageSource.uri(Uri.fromFile(resource)),
                        ImageViewState(initialScale, PointF(0f, 0f), 0)
                    )
                }

                override fun onResourceCleared(placeholder: Drawable?) {

                }
            })
    }

    private fun loadStandardImage() {
        binding.progressBar.visibility = View.VISIBLE

        GlideHelper
            .requestsFor(binding.imageView)
            .load(imagePage.imageUrl.smallImageUrl)
            .into(object : CustomViewTarget<SubsamplingScaleImageView, File>(binding.imageView) {
                // A failure here ends the chain, because no further URL is tried.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    binding.progressBar.visibility = View.GONE

                    // The toast is shown only while a context is available, and it includes the
                    // failed URL as its format argument.
                    context?.let {
                        activity?.showToast(
                        R.string.get_picture_failure.getLocalizedFormattedString(
                            it,
                            language,
                            arrayOf(imagePage.imageUrl.smallImageUrl)
                        )
                        )
                    }

                    // The error image is posted to the view with a 100 ms delay rather than set
                    // inside the callback.
                    binding.imageView.postDelayed({
                        binding.imageView.setImage(ImageSource.resource(getErrorDrawableRes()))
                    }, 100)
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    binding.progressBar.visibility = View.GONE
                    binding.imageView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                }

                override fun onResourceCleared(placeholder: Drawable?) {

                }
            })
    }

    @DrawableRes
    private fun getErrorDrawableRes(): Int {
        // The language names "gb" and "en" choose their own drawable sets, and any other name
        // falls to the b5 set. Each branch then picks by the current font; for example, "en" with
        // FONT_KAITI yields load_photo_error_en_kaiti. The inner whens are used as expressions
        // with no else, so adding a FontType value requires a new case in all three.
        return when (language.name) {
            "gb" -> {
                when (FontConfig.getCurrentFont()) {
                    FontConfig.FontType.FONT_SYSTEM -> R.drawable.load_photo_error_gb_system
                    FontConfig.FontType.FONT_LISHU -> R.drawable.load_photo_error_gb_lishu
                    FontConfig.FontType.FONT_KAITI -> R.drawable.load_photo_error_gb_kaiti
                }
            }
            "en" -> {
                when (FontConfig.getCurrentFont()) {
                    FontConfig.FontType.FONT_SYSTEM -> R.drawable.load_photo_error_en_system
                    FontConfig.FontType.FONT_LISHU -> R.drawable.load_photo_error_en_lishu
                    FontConfig.FontType.FONT_KAITI -> R.drawable.load_photo_error_en_kaiti
                }
            }
            else -> {
                when (FontConfig.getCurrentFont()) {
                    FontConfig.FontType.FONT_SYSTEM -> R.drawable.load_photo_error_b5_system
                    FontConfig.FontType.FONT_LISHU -> R.drawable.load_photo_error_b5_lishu
                    FontConfig.FontType.FONT_KAITI -> R.drawable.load_photo_error_b5_kaiti
                }
            }
        }
    }

    /**
     * Because of the isInitialized check, the owner can call this before the view is inflated
     * without an exception. After recycling, the view holds no image until setImage is called
     * again.
     */
    fun recycleImage() {
        if (::binding.isInitialized) {
            binding.imageView.recycle() //  关键：释放 SSIV 内部的 Bitmap Region Decoder
        }
    }
}

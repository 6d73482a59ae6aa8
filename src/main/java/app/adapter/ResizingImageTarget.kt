/*
 * Glide target that resizes its ImageView from the screen width before showing a loaded bitmap. In
 * square mode the view gets half the screen width at a 7:5 ratio. Otherwise it takes the full
 * width, with a height that follows the image's aspect ratio and is capped for portrait images.
 */
package app.adapter

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.media.AppLogger
import app.media.ScreenMetrics
import com.bumptech.glide.request.target.ImageViewTarget

class ResizingImageTarget(private val imageView: ImageView, private val squareMode: Boolean) :
    ImageViewTarget<Drawable>(imageView) {
    override fun setResource(resource: Drawable?) {
        resource?.let {
            // Assumes the Drawable is a BitmapDrawable; a zero-width bitmap leaves the view
            // untouched and keeps the aspect division below from dividing by zero.
            val bitmap = (resource as BitmapDrawable).bitmap
            if (bitmap.width == 0) {
                return
            }
            val context = imageView.context
            val deviceWidth = ScreenMetrics.screenWidth(context)
            val layoutParams = imageView.layoutParams
            if (squareMode) {
                layoutParams.width = deviceWidth / 2
                layoutParams.height = layoutParams.width * 5 / 7
            } else {
                // Portrait images get a fixed height of 5/7 of the screen width (771 on a 1080px
                // screen). A 1080px screen with an 800x400 bitmap gives 1080*400/800 = 540, and
                // 541 after the +1.
                layoutParams.height = if (bitmap.height > bitmap.width) {
                    deviceWidth * 5 / 7
                } else {
                    deviceWidth * bitmap.height / bitmap .width
                }
                layoutParams.height = layoutParams.height + 1
                layoutParams.width = deviceWidth
            }
            AppLogger.log(
                "PROCESS: ViewSize = [" + layoutParams.width + ", " + layoutParams.height + "], " +
                        "ImageSize = [" + bitmap.width + ", " + bitmap.height + "]"
            )
            imageView.layoutParams = layoutParams
            view.setImageDrawable(it)
        }
    }
}

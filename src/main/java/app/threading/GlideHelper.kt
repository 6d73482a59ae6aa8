/*
 * Both functions start from Glide.with(view); requestsFor further turns the request into one whose
 * result is a File.
 */
package app.threading

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import java.io.File

/** Glide requests bound to a view's lifecycle. */
object GlideHelper {
    fun with(view: View): RequestManager = Glide.with(view)

    fun requestsFor(view: View): RequestBuilder<File> = Glide.with(view).asFile()
}

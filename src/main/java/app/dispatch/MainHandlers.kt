/*
 * Builds Handlers for a Looper, making them asynchronous when asked and when the platform allows
 * it, and wraps the main Looper's handler into a coroutine dispatcher when the file loads.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Any exception while creating the handler, including one from the reflective lookups, leaves the
 * dispatcher null instead of failing file initialization.
 */
private val mainDispatcher: HandlerDispatcher? =
  runCatching { createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher() }.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

/**@param async 为true时尽量创建异步Handler*/
@VisibleForTesting
internal fun createHandler(looper: Looper, async: Boolean): Handler {
  if (!async || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    return Handler(looper)
  }
  // From API 28 the static createAsync factory is looked up and called reflectively, and any
  // failure here goes to the caller.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    val factory = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
    return factory.invoke(null, looper) as Handler
  }

  // Between API 16 and 27 the three-argument constructor is used with async true, and a plain
  // Handler is returned if it is absent.
  try {
    val constructor = Handler::class.java.getDeclaredConstructor(
      Looper::class.java,
      Handler.Callback::class.java,
      Boolean::class.javaPrimitiveType
    )
    return constructor.newInstance(looper, null, true)
    // async = true
  } catch (ignored: NoSuchMethodException) {
    // Hidden constructor absent. Fall back to non-async constructor.
    return Handler(looper)
  }
}

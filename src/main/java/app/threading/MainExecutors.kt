/*
 * Shares three executors across the app: one background thread that runs tasks in order, a fixed
 * pool of nine threads, and one that posts tasks to the main thread's queue.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object MainExecutors {

  val serialExecutor: Executor = Executors.newSingleThreadExecutor()

  val poolExecutor: Executor = Executors.newFixedThreadPool(9)

  val mainExecutor: Executor = MainThreadExecutor()

  private class MainThreadExecutor : Executor {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
      handler.post(command)
    }
  }

}

package app.dispatch

import android.os.Handler

/** Runs tasks through [handler], on its looper's thread. */
class MainHandler(val handler: Handler) : ResumableTask()

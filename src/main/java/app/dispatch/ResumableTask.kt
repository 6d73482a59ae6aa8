package app.dispatch

import app.continuation.ResumeInterceptor
import app.continuation.TaskBase

/**
 * Sealed, so every subclass lives in this package and module.
 */
sealed class ResumableTask : TaskBase(), ResumeInterceptor {

}

package app.continuation

/** A dispatcher that can resume a task later. */
interface ResumeInterceptor

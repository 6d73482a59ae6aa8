package app.continuation

/** Base of the dispatchers that run tasks on a thread of their own. */
abstract class TaskBase

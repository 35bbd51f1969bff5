package shared

/** What a scheduler is to call back: [kind] selects the task on [target], as in DispatchRunnable. */
class DeferredCallback(val kind: Int, val target: Any)

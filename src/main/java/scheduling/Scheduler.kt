package scheduling

import shared.DeferredCallback

/** Runs deferred callbacks later; the caller hands it in. */
fun interface Scheduler {
    fun schedule(callback: DeferredCallback)
}

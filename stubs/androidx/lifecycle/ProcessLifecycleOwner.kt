// Stand-in for androidx.lifecycle's ProcessLifecycleOwner and LifecycleRegistry (AARs, which Maven puts on no class
// path): the counters, flags and state that the delayed pause and stop use.
package androidx.lifecycle

/** The process lifecycle: [h] started and [i] resumed activities, [j] pause sent, [k] stop sent, [m] its state. */
class ProcessLifecycleOwner {
    var h = 0
    var i = 0
    var j = false
    var k = false
    val m = LifecycleRegistry()
}

/** Holds a lifecycle's [currentState]. */
class LifecycleRegistry {
    var currentState = Lifecycle.State.INITIALIZED

    /** Moves [currentState] to [event]'s target state. */
    fun handleLifecycleEvent(event: Lifecycle.Event) {
        currentState = event.targetState
    }
}

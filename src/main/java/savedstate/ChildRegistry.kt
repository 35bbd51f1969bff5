package savedstate

import android.os.Bundle

/** The [children] of a registry and the [store] of their saved state. */
class ChildRegistry(val children: List<Any>, val store: StateStore)

/** Saved state of a registry's children. */
class StateStore {
    val state = Bundle()

    /** Copies a non-null [saved] bundle into [state]. */
    fun restore(saved: Bundle?) {
        if (saved != null) state.putAll(saved)
    }
}

package wrapper

import android.app.Application
import recreate.RecreateCallback

/** Runs one step of an activity relaunch on [first] and [second]; [kind] selects which one. */
class RunnableWrapper(val first: Any, val second: Any, val kind: Int, val flag: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            11 -> (first as RecreateCallback).token = second
            12 -> (first as Application).unregisterActivityLifecycleCallbacks(second as RecreateCallback)
        }
    }
}

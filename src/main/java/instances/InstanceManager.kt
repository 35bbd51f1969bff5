package instances

import android.os.Handler
import app.runnable.dispatch.DispatchRunnable
import java.lang.ref.ReferenceQueue

/** Tracks the instances shared with the Dart side and sweeps the collected ones every [releaseInterval] ms. */
class InstanceManager(val listener: Listener, val handler: Handler, val releaseInterval: Long) {
    var stopped = false
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds = HashMap<WeakRef, Long>()
    val weakInstances = HashMap<Long, WeakRef>()
    val strongInstances = HashMap<Long, Any>()
    val releaseTask = DispatchRunnable(9, this)

    init {
        handler.postDelayed(releaseTask, releaseInterval)
    }

    /** Holds the host that is told of each removed instance. */
    class Listener(val i: InstanceHost)
}

package tasks

import app.runnable.dispatch.DispatchRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** An executor that runs its tasks one at a time, in order, on [executor]. */
class SerialTaskRunner(val executor: Executor) : Executor {
    val queue = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean()

    override fun execute(task: Runnable) {
        queue.add(task)
        executor.execute(DispatchRunnable(11, this))
    }
}

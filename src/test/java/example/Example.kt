package example

import action.DelayedAction
import app.runnable.dispatch.DispatchRunnable
import tasks.SerialTaskRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** Runs three tasks one at a time through a SerialTaskRunner, then a DelayedAction through DispatchRunnable. */
fun main() {
    val executor = Executors.newSingleThreadExecutor()
    val done = CountDownLatch(3)
    val runner = SerialTaskRunner(executor)
    for (task in 1..3) runner.execute { println("serial task $task ran"); done.countDown() }
    done.await()
    executor.shutdown()
    DispatchRunnable(6, DelayedAction { println("delayed action ran") }).run()
}

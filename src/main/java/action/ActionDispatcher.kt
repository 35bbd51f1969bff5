package action

import java.util.ArrayDeque

/** A queue of actions that [dispatch] runs in order. */
class ActionDispatcher {
    val queue = ArrayDeque<Runnable>()

    companion object {
        /** Takes each queued action off the queue in order and runs it, until the queue is empty. */
        fun dispatch(dispatcher: ActionDispatcher) {
            while (true) (dispatcher.queue.poll() ?: return).run()
        }
    }
}

package app.runnable.dispatch

import android.util.Log
import instances.RemoveRefMessage

/** Takes the decoded reply to the message [target]; [kind] is kept as DispatchRunnable keeps it. */
class RemoveRefCallback(val kind: Int, val target: Any) : (Any?) -> Unit {
    override fun invoke(reply: Any?) {
        // No reply, or a list of code, message and details, is a failure.
        if (reply == null || reply is List<*> && reply.size > 1) {
            Log.e(
                "InstanceManager",
                "Failed to remove Dart strong reference with identifier: " + (target as RemoveRefMessage).identifier,
            )
        }
    }
}

package screen

import android.hardware.display.VirtualDisplay
import android.os.Handler

/** Owns up to two virtual displays and the callbacks [pending] on [handler]. */
class ScreenController(val handler: Handler, val primary: VirtualDisplay?, val secondary: VirtualDisplay?) {
    val pending = mutableListOf<Runnable>()

    fun release(display: VirtualDisplay?) {
        display?.release()
    }
}

// Stand-in for the Flutter engine's BinaryMessenger interface; the engine side, so the caller hands it in.
package io.flutter.plugin.common

import java.nio.ByteBuffer

/** Sends binary messages to the Dart side. */
fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
}

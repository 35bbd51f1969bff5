/*
 * Turns messages into Java-serialized bytes wrapped in a ByteBuffer and back again; a message
 * round-trips only through this pair of methods.
 */
package codec

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/** Encodes messages by plain Java object serialization; null stays null. */
class MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { out -> out.writeObject(it) }
        ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decodeMessage(message: ByteBuffer?): Any? = message?.let {
        // Reading through a duplicate leaves the caller's buffer position unchanged; only the
        // bytes from position to limit are decoded.
        val bytes = ByteArray(it.remaining()).also { array -> it.duplicate().get(array) }
        ObjectInputStream(ByteArrayInputStream(bytes)).use { input -> input.readObject() }
    }
}

package shared

import android.graphics.Typeface
import codec.MessageCodec
import io.flutter.plugin.common.BinaryMessenger
import scheduling.Scheduler
import java.nio.ByteBuffer

/** A message channel named [name] to the Dart side, or a loaded emoji font with its [metadata]. */
class EmojiMetadataRepo private constructor(
    private val messenger: BinaryMessenger?,
    private val name: String?,
    private val codec: MessageCodec?,
    val typeface: Typeface?,
    val metadata: ByteBuffer?,
) {
    var scheduler: Scheduler? = null

    constructor(messenger: BinaryMessenger, name: String, codec: MessageCodec, taskQueue: Any?) :
        this(messenger, name, codec, null, null)

    constructor(typeface: Typeface, metadata: ByteBuffer) : this(null, null, null, typeface, metadata)

    /** Sends [message] on the channel and hands the decoded reply to [callback]. */
    fun send(message: Any?, callback: ((Any?) -> Unit)?) {
        messenger!!.send(name!!, codec!!.encodeMessage(message)) { callback?.invoke(codec.decodeMessage(it)) }
    }
}

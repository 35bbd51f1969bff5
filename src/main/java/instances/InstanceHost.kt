package instances

import codec.MessageCodec
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.atomic.AtomicReference

/** The Dart side's [messenger] for the instance manager's messages. */
class InstanceHost(val messenger: BinaryMessenger) {
    companion object {
        /** The codec that every message of the host shares. */
        val codec = AtomicReference(MessageCodec())
    }
}

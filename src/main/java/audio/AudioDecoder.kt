package audio

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.HandlerThread
import android.util.Log

/** A thread that decodes [format] with the codec [codecName] into [sink]. */
class AudioDecoder(
    val format: MediaFormat,
    val codecName: String,
    val sink: Sink,
    val settings: Settings,
) : HandlerThread("AudioDecoder") {
    var bytesPerMicrosecond = 0f
    var codec: MediaCodec? = null
    var decoderState: Any? = null

    /** Logs [e] under the decoder's tag and quits the thread. */
    fun handleError(e: Exception) {
        Log.e(name, "Decoding failed", e)
        quit()
    }

    /** Where the decoded audio goes; the caller hands it in. */
    fun interface Sink {
        /** Opens [output] and returns the decoder state. */
        fun open(output: String): Any?
    }

    /** The decoder's settings. */
    class Settings(val output: String)
}

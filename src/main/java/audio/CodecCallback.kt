/*
 * Adapts MediaCodec's asynchronous callbacks for AudioDecoder: codec errors reach handleError,
 * which logs them and quits the decoder thread.
 */
package audio

import android.media.MediaCodec
import android.media.MediaFormat

/** Hands codec errors to [decoder] and releases each output buffer. */
class CodecCallback(private val decoder: AudioDecoder) : MediaCodec.Callback() {
    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {}

    /**
     * Releasing with render false hands the buffer back to the codec without reading it, so
     * decoded output is not kept.
     */
    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) =
        codec.releaseOutputBuffer(index, false)

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) = decoder.handleError(e)

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {}
}

package fontloader

import android.content.Context
import android.net.Uri
import fonts.FontInfo
import shared.EmojiMetadataRepo
import java.util.concurrent.CountDownLatch

/** Loads the emoji font at [fontUri] for [listener]; [done] is counted down once loading ends. */
class FontLoader(val context: Context, val fontUri: Uri) {
    val lock = Any()
    var listener: Listener? = null
    val done = CountDownLatch(1)

    /** Result code 0 when the content resolver can open [fontUri], else 1. */
    fun fetchFonts(): FontInfo {
        val opened = runCatching { context.contentResolver.openFileDescriptor(fontUri, "r")!!.close() }
        return FontInfo(if (opened.isSuccess) 0 else 1, fontUri)
    }

    fun notifyDone() = done.countDown()

    /** Told how a load ended; the caller hands it in. */
    interface Listener {
        fun onLoaded(repo: EmojiMetadataRepo)
        fun onFailed(throwable: Throwable)
    }
}

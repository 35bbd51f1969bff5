package typefaces

import android.content.Context
import android.graphics.Typeface
import fonts.FontInfo

/** Creates typefaces from fetched fonts. */
class TypefaceCompatLoader {
    /** The typeface of the first font whose result code is 0, in [style]; null when there is none. */
    fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
        val font = fonts.firstOrNull { it.resultCode == 0 } ?: return null
        val typeface = context.contentResolver.openFileDescriptor(font.fileUri, "r")?.use {
            Typeface.Builder(it.fileDescriptor).build()
        }
        return Typeface.create(typeface ?: return null, style)
    }

    companion object {
        val impl = TypefaceCompatLoader()
    }
}

package fonts

import android.net.Uri

/** A fetched font file; [resultCode] 0 means it can be read. */
class FontInfo(val resultCode: Int, val fileUri: Uri)

package metadata

import java.io.IOException
import java.nio.ByteBuffer

/** Reads the emoji metadata of an OpenType font. */
object MetadataReader {
    private const val META_TAG = 0x6D657461 // "meta"

    /** Returns the font's `meta` table as a slice of [buffer]; throws [IOException] when it has none. */
    fun read(buffer: ByteBuffer): ByteBuffer {
        val numTables = buffer.getShort(4).toInt() and 0xFFFF
        for (table in 0 until numTables) {
            val record = 12 + 16 * table
            if (buffer.getInt(record) == META_TAG) {
                val offset = buffer.getInt(record + 8)
                return buffer.duplicate().limit(offset + buffer.getInt(record + 12)).position(offset).slice()
            }
        }
        throw IOException("Cannot read metadata.")
    }
}

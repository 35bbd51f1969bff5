package flush

/** Something to flush; the caller hands it in. */
fun interface Flusher {
    fun flush()
}

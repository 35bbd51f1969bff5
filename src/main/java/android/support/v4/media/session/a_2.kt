package android.support.v4.media.session

/** Builds a message's argument list. */
object a_2 {
    fun m(value: Any?): List<Any?> = listOf(value)
}

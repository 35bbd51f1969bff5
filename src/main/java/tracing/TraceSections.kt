package tracing

/** Names of trace sections. */
object TraceSections {
    /** [name] cut to 127 characters, the longest that android.os.Trace takes. */
    fun sectionName(name: String) = name.take(127)
}

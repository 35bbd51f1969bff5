package com.google.gson.stream

/** Stands where R8 put a cast that cannot hold. */
object a_2 {
    fun g() {
        throw ClassCastException()
    }
}

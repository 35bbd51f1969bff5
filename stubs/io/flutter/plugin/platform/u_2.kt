// Stand-in for a Flutter engine platform view callback: it records the flag it is given and does nothing else.
package io.flutter.plugin.platform

/** Keeps the last flag given to [e] in [flag]. */
class u_2 {
    var flag: Boolean? = null

    fun e(flag: Boolean) {
        this.flag = flag
    }
}

// Stand-in for the Mapbox map renderer: it counts its callbacks and does nothing else.
package com.mapbox.maps

/** Counts its renderer callbacks in [calls]. */
class NativeMapImpl {
    var calls = 0

    companion object {
        fun a(map: NativeMapImpl) {
            map.calls++
        }
    }
}

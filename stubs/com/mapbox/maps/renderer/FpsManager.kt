// Stand-in for the Mapbox renderer's frame rate manager: it counts its callbacks and does nothing else.
package com.mapbox.maps.renderer

/** Counts its renderer callbacks in [calls]. */
class FpsManager {
    var calls = 0

    companion object {
        fun a(manager: FpsManager) {
            manager.calls++
        }
    }
}

// Stand-in for the Flutter engine and its JNI bridge: it counts font manager prefetches and does nothing else.
package io.flutter.embedding.engine

/** The engine, reached through its [flutterJNI]. */
class FlutterEngine(val flutterJNI: FlutterJNI = FlutterJNI())

/** Counts the font manager prefetches in [prefetches]. */
class FlutterJNI {
    var prefetches = 0

    fun prefetchDefaultFontManager() {
        prefetches++
    }
}

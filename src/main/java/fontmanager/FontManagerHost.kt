package fontmanager

import io.flutter.embedding.engine.FlutterEngine

/** Holds the Flutter [engine] whose default font manager is prefetched. */
class FontManagerHost(val engine: FlutterEngine)

package instances

import android.content.SharedPreferences
import java.util.ArrayDeque

/** Stores [queue] in [preferences] under [key], each item followed by [separator]. */
class PreferenceWriter(val preferences: SharedPreferences, val key: String, val separator: String) {
    val queue = ArrayDeque<String>()
}

/*
 * Looks up by reflection, once when the object is first used, the Activity fields and
 * ActivityThread methods that an activity relaunch calls, next to a handler on the main looper. A
 * missing field makes initialization fail, but a missing method only yields null, so each method
 * must be null-checked before use.
 */
package recreate

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

/** The main handler and the platform members that relaunch an activity below API 28. */
object ActivityRecreateHelper {
    val mainHandler = Handler(Looper.getMainLooper())
    val tokenField: Field = field("mToken")
    val threadField: Field = field("mMainThread")
    val relaunchMethod = method(
        "requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java, Int::class.java,
        Boolean::class.java, Configuration::class.java, Configuration::class.java, Boolean::class.java,
        Boolean::class.java,
    )
    /**
     * The two performStopActivity overloads, with and without the String argument, are looked up
     * separately; each is null where that signature is absent.
     */
    val primaryHook = method("performStopActivity", IBinder::class.java, Boolean::class.java, String::class.java)
    val fallbackHook = method("performStopActivity", IBinder::class.java, Boolean::class.java)

    private fun field(name: String) = Activity::class.java.getDeclaredField(name).apply { isAccessible = true }

    /** The accessible method of ActivityThread, or null where the platform lacks it. */
    private fun method(name: String, vararg types: Class<*>): Method? = try {
        Class.forName("android.app.ActivityThread").getDeclaredMethod(name, *types).apply { isAccessible = true }
    } catch (e: Exception) {
        null
    }
}

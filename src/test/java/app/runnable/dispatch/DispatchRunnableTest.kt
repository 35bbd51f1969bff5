/*
 * Checks each task kind of DispatchRunnable on Robolectric: a test builds a target, runs
 * DispatchRunnable(kind, target) on the test thread with a kind from 1 to 21, and asserts the
 * state the target is left in. The entry and three-argument constructors are tested too. Work
 * posted to the main looper is observed by idling it or by checking the handler's callbacks.
 */
package app.runnable.dispatch

import action.ActionDispatcher
import action.DelayedAction
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.hardware.display.*
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle.State.*
import androidx.lifecycle.ProcessLifecycleOwner
import args.ArgHolder
import audio.AudioDecoder
import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.maps.NativeMapImpl
import com.mapbox.maps.renderer.FpsManager
import flush.Flusher
import fontloader.FontLoader
import fontmanager.FontManagerHost
import instances.*
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.platform.u_2
import layout.LayoutView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import placeholder.PlaceholderHolder
import savedstate.*
import scheduling.Scheduler
import screen.ScreenController
import setup.SetupConfig
import shared.*
import tasks.SerialTaskRunner
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * run is called directly, so whatever the task does synchronously is visible when this
     * returns.
     */
    private fun dispatch(kind: Int, target: Any) = DispatchRunnable(kind, target).run()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun fcmSyncsOnlyWhenReady() {
        val registration = FcmRegistration(FirebaseMessaging(), true)
        // mapOf builds a one-entry map only to obtain the Map.Entry that this DispatchRunnable
        // constructor takes; the value is unused.
        val entry = mapOf(RegistrationEntry(registration) to "").entries.single()
        DispatchRunnable(entry, ArgHolder()).run()
        registration.isReady = false
        DispatchRunnable(entry, ArgHolder()).run()
        // Only the first run, while ready, syncs; after isReady is cleared the second adds
        // nothing.
        assertEquals(1, registration.messaging.syncs)
    }

    @Test
    fun requestsLayout() {
        // Laying out first clears the pending layout request, so a later request can only come
        // from the task.
        val view = LayoutView(context).apply { layout(0, 0, 1, 1) }
        dispatch(1, view)
        assertTrue(view.isLayoutRequested)
    }

    @Test
    fun sendsDelayedPauseAndStop() {
        // Each pair is (started, resumed): resumed 0 sends pause, moving the state to STARTED and
        // setting j; started 0 as well then sends stop, moving it to CREATED and setting k; (1, 1)
        // changes nothing.
        val outcomes = listOf(0 to 0, 1 to 0, 1 to 1).map { (started, resumed) ->
            val owner = ProcessLifecycleOwner().apply { h = started; i = resumed }
            dispatch(2, owner)
            listOf(owner.m.currentState, owner.j, owner.k)
        }
        val expected = listOf(listOf(CREATED, true, true), listOf(STARTED, true, false), listOf(INITIALIZED, false, false))
        assertEquals(expected, outcomes)
    }

    /**
     * With these empty holders, the three-argument constructor yields a task whose run throws
     * NullPointerException.
     */
    @Test(expected = NullPointerException::class)
    fun placeholderThrows() = DispatchRunnable(PlaceholderHolder(), PlaceholderHolder(), SetupConfig()).run()

    @Test
    fun forwardsToStandIns() {
        val map = NativeMapImpl()
        val fps = FpsManager()
        val view = u_2()
        // Kinds 4 and 5 each call the companion a once; kind 10 passes false to e.
        dispatch(4, map)
        dispatch(5, fps)
        dispatch(10, view)
        assertEquals(listOf(1, 1, false), listOf(map.calls, fps.calls, view.flag))
    }

    @Test
    fun delayedActionRunsOnce() {
        var runs = 0
        val action = DelayedAction { runs++ }
        dispatch(6, action)
        dispatch(6, action)
        assertEquals(1, runs)
        assertNull(action.pending)
        val failing = DelayedAction { throw IllegalStateException() }
        // pending is cleared only after a successful run: a throwing action propagates its
        // exception and leaves pending set.
        assertThrows(IllegalStateException::class.java) { dispatch(6, failing) }
        assertNotNull(failing.pending)
    }

    @Test
    fun dispatchesQueuedActionsInOrder() {
        val ran = mutableListOf<Int>()
        val dispatcher = ActionDispatcher()
        // Kind 7 must run all three in insertion order and leave the queue empty.
        for (i in 1..3) dispatcher.queue.add { ran += i }
        dispatch(7, dispatcher)
        assertEquals(listOf(1, 2, 3), ran)
        assertTrue(dispatcher.queue.isEmpty())
    }

    @Test
    fun startsAudioDecoder() {
        // Registers a codec named decoder with Robolectric's MediaCodec shadow, with 64-byte input
        // and output buffers, so the decoder can open it by that name.
        ShadowMediaCodec.addDecoder("decoder", ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
        val format = MediaFormat.createAudioFormat("audio/raw", 44100, 2)
        fun decoder(sink: AudioDecoder.Sink) =
            AudioDecoder(format, "decoder", sink, AudioDecoder.Settings("out")).apply { start(); dispatch(8, this) }
        val started = decoder { "opened $it" }
        // 44100 Hz times 2 channels times 2 bytes per sample is 176400 bytes a second, 0.1764 a
        // microsecond.
        assertEquals(0.1764f, started.bytesPerMicrosecond, 1e-6f)
        assertNotNull(started.codec)
        assertEquals("opened out", started.decoderState)
        started.quit()
        // A sink that throws makes the decoder log once under its thread name and quit with codec
        // still null; join waits up to five seconds for the thread to end.
        val failing = decoder { throw IOException() }
        failing.join(5000)
        assertFalse(failing.isAlive)
        assertNull(failing.codec)
        assertEquals(listOf("Decoding failed"), logs("AudioDecoder"))
    }

    @Test
    fun sweepsCollectedInstances() {
        val codec = InstanceHost.codec.get()
        val sent = mutableListOf<Any?>()
        // A one-element list is a successful reply; it is reassigned later, and the messenger
        // always answers with the current value.
        var reply = codec.encodeMessage(listOf(null))
        // Records the channel's last dot segment with the decoded message, then answers at once on
        // the same thread.
        val host = InstanceHost { channel, message, callback ->
            sent.add(listOf(channel.substringAfterLast('.'), codec.decodeMessage(message)))
            callback(reply)
        }
        val manager = InstanceManager(InstanceManager.Listener(host), handler, 1000)
        fun sweep(identifier: Long): Boolean {
            // Removes the task posted by the constructor or by the previous sweep, so hasCallbacks
            // shows only what this dispatch posted.
            handler.removeCallbacks(manager.releaseTask)
            val reference = WeakRef(Any(), manager)
            manager.referenceIds[reference] = identifier
            manager.weakInstances[identifier] = reference
            manager.strongInstances[identifier] = ""
            // Puts the reference on the manager's queue by hand, as if the instance had been
            // collected.
            reference.enqueue()
            dispatch(9, manager)
            return handler.hasCallbacks(manager.releaseTask)
        }
        assertTrue(sweep(7))
        // Sweeping 7 sends removeStrongReference with the argument list [7] and empties all three
        // maps.
        assertEquals(listOf(listOf("removeStrongReference", listOf(7L))), sent)
        assertTrue(manager.referenceIds.isEmpty() && manager.weakInstances.isEmpty() && manager.strongInstances.isEmpty())
        // A three-element reply, code, message and details, counts as failure, so the identifier
        // is logged.
        reply = codec.encodeMessage(listOf("code", "message", null))
        sweep(8)
        assertEquals(listOf("Failed to remove Dart strong reference with identifier: 8"), logs("InstanceManager"))
        manager.stopped = true
        // Once stopped, a sweep posts no further task and sends nothing, so sent stays at two.
        assertFalse(sweep(9))
        assertEquals(2, sent.size)
    }

    @Test
    fun serialTaskRunnerRunsOneTaskAPass() {
        val passes = ArrayDeque<Runnable>()
        val runner = SerialTaskRunner { passes.add(it) }
        val ran = mutableListOf<Int>()
        for (i in 1..3) runner.execute { ran += i }
        // While running is already true, kind 11 takes no task, so all three stay queued.
        runner.running.set(true)
        dispatch(11, runner)
        assertEquals(3, runner.queue.size)
        runner.running.set(false)
        // Runs each posted pass, including any posted meanwhile, until none remain.
        while (passes.isNotEmpty()) passes.removeFirst().run()
        assertEquals(listOf(1, 2, 3), ran)
        assertFalse(runner.running.get())
    }

    @Test
    fun releasesScreenController() {
        val config = VirtualDisplayConfig.Builder("screen", 1, 1, 1).build()
        fun display() = DisplayManagerGlobal.getInstance()
            .createVirtualDisplayWrapper(config, IVirtualDisplayCallback.Default(), 0)
        val controller = ScreenController(handler, display(), display())
        var posted = false
        // Posted on the same handler before the dispatch; kind 12 removes it, so it never runs
        // even after idling.
        handler.post { posted = true }
        controller.pending.add {}
        dispatch(12, controller)
        ShadowLooper.idleMainLooper()
        assertFalse(posted)
        assertTrue(controller.pending.isEmpty())
        // The elvis reaches secondary only when primary's token is null, so both displays must be
        // released to pass.
        assertNull(controller.primary!!.token ?: controller.secondary!!.token)
        // Null displays must not throw.
        dispatch(12, ScreenController(handler, null, null))
    }

    @Test
    fun prefetchesFontManager() {
        val host = FontManagerHost(FlutterEngine())
        dispatch(13, host)
        assertEquals(1, host.engine.flutterJNI.prefetches)
    }

    @Test
    fun storesQueueWithTrailingSeparators() {
        val preferences = context.getSharedPreferences("queue", 0)
        val writer = PreferenceWriter(preferences, "topics", ",")
        // An empty queue stores the empty string, not null.
        dispatch(14, writer)
        assertEquals("", preferences.getString("topics", null))
        writer.queue.addAll(listOf("a", "b"))
        dispatch(14, writer)
        // Each item is followed by the separator, giving a trailing comma.
        assertEquals("a,b,", preferences.getString("topics", null))
    }

    @Test
    fun serviceIntentTimeoutCompletes() {
        val timeout = ServiceIntentTimeout(Intent("SYNC"), CompletableFuture())
        dispatch(15, timeout)
        // The logged text holds the intent's action, SYNC.
        assertEquals(listOf("Service took too long to process intent: SYNC finishing."), logs("FirebaseMessaging"))
        assertTrue(timeout.completion.isDone)
    }

    @Test
    fun flushes() {
        var flushes = 0
        dispatch(16, Flusher { flushes++ })
        assertEquals(1, flushes)
    }

    @Test
    fun schedulesDeferredCallback() {
        val repo = EmojiMetadataRepo(Typeface.DEFAULT, ByteBuffer.allocate(0))
        var scheduled: DeferredCallback? = null
        repo.scheduler = Scheduler { scheduled = it }
        dispatch(17, repo)
        // Kind 17 schedules a kind 3 DeferredCallback on the same repository.
        assertEquals(3, scheduled!!.kind)
        assertSame(repo, scheduled?.target)
    }

    @Test
    fun loadsEmojiFont() {
        // A font whose table directory holds one table, [tag], of four bytes.
        fun font(tag: String) = File(context.filesDir, tag).apply {
            // The second int puts 1 in the short at byte 4, the table count; the one record at 12
            // holds the tag, checksum 0, offset 28 and length 4, so the table is the last four
            // bytes 1, 2, 3, 4. Tags must be four ASCII characters to keep these offsets.
            writeBytes(ByteBuffer.allocate(32).putInt(0x10000).putInt(0x10000).putInt(0).put(tag.toByteArray())
                .putInt(0).putInt(28).putInt(4).putInt(0x01020304).array())
        }
        val results = mutableListOf<Any?>()
        fun load(file: File, listen: Boolean = true) = FontLoader(context, Uri.fromFile(file)).apply {
            if (listen) listener = object : FontLoader.Listener {
                override fun onLoaded(repo: EmojiMetadataRepo) {
                    results.addAll(listOf(repo.typeface, repo.metadata))
                }
                override fun onFailed(throwable: Throwable) {
                    results += throwable.message
                }
            }
            dispatch(18, this)
        }
        // A successful load counts done down to 0 and hands the listener a typeface and the meta
        // table's four bytes.
        assertEquals(0, load(font("meta")).done.count)
        assertNotNull(results[0])
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 2, 3, 4)), results[1])
        // A missing file fails fetchFonts with result code 1, and a font without a meta table
        // fails in MetadataReader; both reach onFailed, in that order.
        load(File("missing"))
        load(font("name"))
        assertEquals(listOf("fetchFonts result is not OK. (1)", "Cannot read metadata."), results.drop(2))
        // Without a listener the latch is never counted down.
        assertEquals(1, load(font("meta"), listen = false).done.count)
    }

    @Test
    fun recreatesActivityUnlessFinishing() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        // Once the main looper idles, the controller holds a new activity instance.
        dispatch(19, activity)
        ShadowLooper.idleMainLooper()
        assertNotSame(activity, controller.get())
        // For a finishing activity, the test checks only that it stays finishing.
        controller.get().finish()
        dispatch(19, controller.get())
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun restoresSavedStateOnce() {
        val holder = SavedStateHolder(ChildRegistry(emptyList(), StateStore()), Bundle().apply { putInt("k", 1) })
        dispatch(20, holder)
        assertEquals(1, holder.childRegistry.store.state.getInt("k"))
        // The saved bundle is copied into the store and savedState is then cleared.
        assertNull(holder.savedState)
    }

    @Test
    fun childRegistryThrowsOnceAChildIsPresent() {
        dispatch(21, ChildRegistry(emptyList(), StateStore()))
        // An empty child list passes; with one child, kind 21 throws ClassCastException.
        assertThrows(ClassCastException::class.java) { dispatch(21, ChildRegistry(listOf(""), StateStore())) }
    }
}

package app.runnable.dispatch

import action.ActionDispatcher
import action.DelayedAction
import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Typeface
import android.media.MediaCodec
import android.os.Build
import android.os.Handler
import android.os.Trace
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import args.ArgHolder
import audio.AudioDecoder
import audio.CodecCallback
import codec.MessageCodec
import com.google.firebase.messaging.FirebaseMessaging
import com.mapbox.maps.NativeMapImpl
import com.mapbox.maps.renderer.FpsManager
import files.FontFileReader
import flush.Flusher
import fontloader.FontLoader
import fontmanager.FontManagerHost
import fonts.FontInfo
import instances.InstanceHost
import instances.InstanceManager
import instances.PreferenceWriter
import instances.RemoveRefMessage
import instances.WeakRef
import layout.LayoutView
import metadata.MetadataReader
import placeholder.PlaceholderHolder
import recreate.ActivityRecreateHelper
import recreate.RecreateCallback
import savedstate.ChildRegistry
import savedstate.SavedStateHolder
import scheduling.Scheduler
import screen.ScreenController
import setup.SetupConfig
import shared.DeferredCallback
import shared.EmojiMetadataRepo
import shared.RegistrationEntry
import shared.ServiceIntentTimeout
import tasks.SerialTaskRunner
import tracing.TraceSections
import typefaces.TypefaceCompatLoader
import wrapper.RunnableWrapper
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.util.ArrayDeque

/**
 * Runs one of several small tasks on [target]; [kind] selects which one.
 */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch of run(). Values 0 to 20 each have their own branch, and any other value
     * falls to the last branch, which reads target as a ChildRegistry.
     */
    val kind: Int
    /**
     * Each branch casts target to the type it expects. A kind paired with a target of another type
     * fails with ClassCastException only when run() executes, not at construction.
     */
    val target: Any

    /**
     * Fixes kind at 0, the branch that reads the entry's key as a RegistrationEntry. The owner
     * argument is not stored.
     */
    constructor(target: Map.Entry<*, *>, owner: ArgHolder) {
        this.kind = 0
        this.target = target
    }

    /**
     * The caller must pair kind with a target of the matching type, as branch 11 does when it
     * resubmits itself with the same runner.
     */
    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    /**
     * Fixes kind at 3 and keeps only the first holder. The second holder and the config are not
     * stored.
     */
    constructor(
        aClass: PlaceholderHolder,
        aClass2: PlaceholderHolder,
        palVideoThread: SetupConfig,
    ) {
        this.kind = 3
        this.target = aClass
    }

    /**
     * Each call runs exactly one branch. Branches 18 and 19 can return early, and any branch can
     * throw from its casts or callees.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val entry: Map.Entry<*, *> = target as Map.Entry<*, *>
                val fcmRegistration = (entry.key as RegistrationEntry).registration
                // Only a ready registration has its messaging object cast and called. Otherwise
                // this branch does nothing.
                if (fcmRegistration.isReady) {
                    val firebaseMessaging = fcmRegistration.messaging as FirebaseMessaging
                    firebaseMessaging.k()
                }
            }
            1 -> (target as LayoutView).requestLayout()
            2 -> {
                val lifecycle = target as ProcessLifecycleOwner

                // Send the pending pause once nothing is resumed any more.
                val registry = lifecycle.m
                // The pause check runs before the stop check, so when both conditions hold in one
                // run the registry receives ON_PAUSE and then ON_STOP, in that order.
                if (lifecycle.i == 0) {
                    lifecycle.j = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }

                // Follow up with a stop once nothing is started and the pause was sent.
                if (lifecycle.h == 0 && lifecycle.j) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    lifecycle.k = true
                }
            }
            3 -> { (target as PlaceholderHolder).javaClass; throw NullPointerException() }
            4 -> NativeMapImpl.a(target as NativeMapImpl)
            5 -> FpsManager.a(target as FpsManager)
            6 -> {
                val delayedAction = target as DelayedAction
                // The action is read into a local and cleared only after it returns. Each dispatch
                // fires it at most once, and a later run with nothing pending does nothing.
                val action = delayedAction.pending
                if (action != null) {
                    action.run()
                    delayedAction.pending = null
                }
            }
            7 -> ActionDispatcher.dispatch(target as ActionDispatcher)
            8 -> {
                val decoder = target as AudioDecoder

                // Worked example: 44100 Hz stereo gives 2 bytes × 44100 × 2 × 1e-6 = 0.1764 bytes
                // per microsecond. The factor 16 / 8.0f is 2 bytes per 16-bit sample.
                val format = decoder.format
                // Bytes per microsecond of 16-bit PCM output.
                decoder.bytesPerMicrosecond =
                    16 / 8.0f * format.getInteger("sample-rate") * format.getInteger("channel-count") * 1e-06f

                // Declared outside the try so the catch can release a codec that was created but
                // failed in a later step.
                var mMediaCodec: MediaCodec? = null
                try {
                    val mediaCodec = MediaCodec.createByCodecName(decoder.codecName)
                    mMediaCodec = mediaCodec
                    // The callback and its handler are set before configure(), as MediaCodec's
                    // asynchronous mode requires. Callbacks are delivered on the decoder's looper.
                    mediaCodec.setCallback(CodecCallback(decoder), Handler(decoder.getLooper()))
                    mediaCodec.configure(format, null, null, 1)
                    mediaCodec.start()
                    val decoderState = decoder.sink.open(decoder.settings.output)
                    // The codec and sink state are stored only after start() and open() both
                    // succeed. On failure the decoder keeps its earlier values.
                    decoder.codec = mediaCodec
                    decoder.decoderState = decoderState
                } catch (exception: Exception) {
                    // Null when createByCodecName itself threw; then only the error handler runs.
                    mMediaCodec?.release()
                    decoder.handleError(exception)
                }
            }
            9 -> {
                val manager = target as InstanceManager
                // A stopped manager neither drains the queue nor reposts, which ends the periodic
                // cleanup.
                if (!manager.stopped) {
                    while (true) {
                        // Remove stale WeakReferences.
                        val reference = manager.referenceQueue.poll() as WeakRef? ?: break
                        val identifier =
                            (manager.referenceIds as MutableMap<Any?, Any?>).remove(reference) as Long?
                        if (identifier != null) {
                            // Both maps are cleared for the identifier before the host is sent the
                            // removal message.
                            manager.weakInstances.remove(identifier)
                            manager.strongInstances.remove(identifier)
                            val binaryMessenger = manager.listener.i as InstanceHost
                            val messageArgs =
                                android.support.v4.media.session.a_2.m(identifier)
                            run {
                                val errorCallback = RemoveRefCallback(23, RemoveRefMessage(0, identifier))
                                val channelName =
                                    "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
                                // A new channel is built for each removed identifier, using the
                                // host's messenger and its shared codec.
                                val channel = EmojiMetadataRepo(
                                    binaryMessenger.messenger,
                                    channelName,
                                    InstanceHost.codec.get() as MessageCodec,
                                    null,
                                )
                                channel.send(
                                    messageArgs,
                                    errorCallback
                                )
                            }
                        }
                    }
                    // Reposted after draining, so cleanup repeats every releaseInterval until the
                    // manager is stopped.
                    manager.handler.postDelayed(manager.releaseTask, manager.releaseInterval)
                }
            }
            10 -> (target as io.flutter.plugin.platform.u_2).e(false)
            11 -> {
                val runner = target as SerialTaskRunner
                val executor = runner.executor
                val concurrentLinkedQueue = runner.queue
                val atomicBoolean = runner.running
                // Only one caller at a time runs a task. A caller that loses the race does nothing
                // and relies on the winner's finally block to resubmit.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        // Takes one task per run. With an empty queue, the run only clears the
                        // flag.
                        val runnable = concurrentLinkedQueue.poll() as Runnable?
                        if (runnable != null) {
                            runnable.run()
                        }
                    } finally {
                        // The flag is cleared before the queue check so the resubmitted runnable
                        // can win the race. With three queued tasks, three successive runs each
                        // poll one. Resubmission happens even when the task threw.
                        atomicBoolean.set(false)
                        if (!concurrentLinkedQueue.isEmpty()) {
                            executor.execute(DispatchRunnable(11, runner))
                        }
                    }
                }
            }
            12 -> {
                val controller = target as ScreenController
                // A null token removes every pending callback and message on this handler before
                // the pending list is cleared and both screens are released.
                controller.handler.removeCallbacksAndMessages(null)
                controller.pending.clear()
                controller.release(controller.primary)
                controller.release(controller.secondary)
            }
            13 -> {
                val host = target as FontManagerHost
                host.engine.flutterJNI.prefetchDefaultFontManager()
            }
            14 -> {
                val writer = target as PreferenceWriter
                val deque = writer.queue as ArrayDeque<*>
                // Locking the deque keeps it unchanged while it is joined. Each element is
                // followed by the separator, so ["a","b"] with "," stores "a,b,". An empty deque
                // stores an empty string. apply() writes asynchronously.
                synchronized(deque) {
                    val editor = (writer.preferences as SharedPreferences).edit()
                    val stringSet = writer.key as String
                    val sb = StringBuilder()
                    deque.forEach { sb.append(it as String).append(writer.separator as String) }
                    editor.putString(stringSet, sb.toString()).apply()
                }
            }
            15 -> {
                val timeout = target as ServiceIntentTimeout

                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + timeout.intent.action +
                            " finishing.",
                )
                // Completes with null after logging, so whoever waits on the completion is
                // released even though the intent was not finished.
                timeout.completion.complete(null)
            }
            16 -> {
                val flusher = target as Flusher
                flusher.flush()
            }
            17 -> {
                val emojiMetadataRepo = target as EmojiMetadataRepo
                (emojiMetadataRepo.scheduler as Scheduler).schedule(DeferredCallback(3, emojiMetadataRepo))
            }
            18 -> {
                val fontLoader = target as FontLoader
                synchronized(fontLoader.lock) {
                    // Without a registered listener, the fonts are never fetched and notifyDone()
                    // is not called.
                    if (fontLoader.listener == null) {
                        return
                    }
                }
                try {
                    val fontInfo: FontInfo = fontLoader.fetchFonts()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(fontLoader.lock) {}
                    }
                    // Any nonzero result code goes to the catch below, which reports it through
                    // onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each beginSection is paired with an endSection in a finally block, so the
                    // nested trace sections close even when a step throws.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val metadataRepo: EmojiMetadataRepo = try {
                        Trace.beginSection(TraceSections.sectionName("TypefaceCompat.createFromFontInfo"))
                        val typeface: Typeface? = try {
                            TypefaceCompatLoader.impl.createFromFontInfo(
                                fontLoader.context,
                                arrayOf(fontInfo),
                                0,
                            )
                        } finally {
                            Trace.endSection()
                        }
                        val fontMetadataBuffer: MappedByteBuffer? =
                            FontFileReader.mapFile(fontLoader.context, fontInfo.fileUri)
                        // Both the mapped font file and the typeface are required to build the
                        // metadata repo.
                        if (fontMetadataBuffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            EmojiMetadataRepo(typeface, MetadataReader.read(fontMetadataBuffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The listener is read again under the lock because it may have been cleared
                    // during the fetch; then the safe call skips it.
                    synchronized(fontLoader.lock) {
                        fontLoader.listener?.onLoaded(metadataRepo)
                    }
                    fontLoader.notifyDone()
                } catch (throwable: Throwable) {
                    synchronized(fontLoader.lock) {
                        fontLoader.listener?.onFailed(throwable)
                    }
                    fontLoader.notifyDone()
                }
            }
            19 -> {
                val activity = target as Activity
                // Finishing activities are left alone.
                if (activity.isFinishing) {
                    return
                }
                val handler = ActivityRecreateHelper.mainHandler
                val method: Method? = ActivityRecreateHelper.relaunchMethod
                // Below API 28 the activity is relaunched through reflection when the needed
                // hooks were found; every other case, and any failure, falls back to recreate().
                val apiLevel = Build.VERSION.SDK_INT
                // From API 28 on, the activity is always recreated directly.
                if (apiLevel >= Build.VERSION_CODES.P) {
                    activity.recreate()
                } else if ((apiLevel == Build.VERSION_CODES.O || apiLevel == Build.VERSION_CODES.O_MR1) && method == null ||
                    ActivityRecreateHelper.primaryHook == null &&
                    ActivityRecreateHelper.fallbackHook == null
                ) {
                    activity.recreate()
                } else {
                    try {
                        // Both values are read reflectively. If either is null, control reaches
                        // the recreate() at the end.
                        val token = ActivityRecreateHelper.tokenField[activity]
                        val config = ActivityRecreateHelper.threadField[activity]
                        if (token != null && config != null) {
                            val application = activity.application
                            val callbacks = RecreateCallback(activity)
                            // The callbacks are registered before the relaunch is attempted. The
                            // second wrapper is posted in the finally block, so it runs whether or
                            // not the relaunch threw.
                            application.registerActivityLifecycleCallbacks(callbacks)
                            handler.post(
                                RunnableWrapper(
                                    callbacks,
                                    token,
                                    11,
                                    false,
                                )
                            )
                            val useRelaunchMethod =
                                apiLevel == Build.VERSION_CODES.O || apiLevel == Build.VERSION_CODES.O_MR1
                            try {
                                if (useRelaunchMethod) {
                                    // Only API 26 and 27 reach this path. On lower levels the else
                                    // branch recreates directly.
                                    method!!.invoke(config, token, null, null, 0, false, null, null, false, false)
                                } else {
                                    activity.recreate()
                                }
                            } finally {
                                handler.post(
                                    RunnableWrapper(
                                        application,
                                        callbacks,
                                        12,
                                        false,
                                    )
                                )
                            }
                            // Returns so the fallback recreate() below is not run a second time
                            // after a relaunch.
                            return
                        }
                    } catch (ignored: Throwable) {
                        // Falls back to recreate() below.
                    }
                    // Reached when a reflected value was null or any step above threw.
                    activity.recreate()
                }
            }
            20 -> {
                val holder = target as SavedStateHolder
                // The saved state is restored and then cleared, so a later run passes null instead
                // of restoring the same state again.
                holder.childRegistry.store.restore(holder.savedState)
                holder.savedState = null
            }
            else -> {
                val iterator = (target as ChildRegistry).children.iterator()
                // Only the first child is touched; an empty registry makes this branch do nothing.
                if (iterator.hasNext()) {
                    iterator.next().javaClass
                    com.google.gson.stream.a_2.g()
                }
            }
        }
    }
}

/*
 * Runs one of sixteen unrelated deferred jobs: a caller captures up to three objects plus an
 * integer selector, and run() casts each captured value to the type its branch expects before
 * doing that branch's work. The branches forward media and session events, log personalization
 * assignments, update a media period queue, register a receiver, load emoji font metadata, start
 * SDK and crash reporting, run a command, set a native tag, cache a trace context, test an
 * endpoint, and relay a deferred result. No state is kept between runs apart from what lives in
 * the captured objects.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Pair

import analytics.EventCollector
import analytics.FormatChangeEvent
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.ExecutorShutdownCallback
import androidx.emoji2.text.FontRequestMetadataLoader
import app.config.ConfigMapper
import app.emoji.EmojiInitializer
import app.tasks2.DispatchLambda
import async.CompletionSource
import async.Deferred
import asyncsupport.ResultRelay
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.common.collect.ImmutableList
import com.google.firebase.inject.Provider
import commands.Command
import compat.ReceiverCompat
import configmodel.ConfigSnapshot
import configsync.PersonalizationHandler
import crashhandling.CrashHandler
import crashsetup.OptionsConfigurer
import dispatch.ErrorListener
import dispatch.ListenerEntry
import execution.CommandState
import io.sentry.IScope
import io.sentry.Sentry
import io.sentry.SpanContext
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.cache.ScopeCacheWriter
import java.util.concurrent.Callable

import com.google.android.gms.internal.measurement.Q1_2

import io.sentry.ndk.NativeScope

import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor

import kotlin.jvm.internal.Ref

import measurement.EndpointConfig
import measurement.RemoteConfig

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

import network.IpWatcher
import platform.PlatformInfo
import player.MediaQueue
import queue.PeriodQueueTracker
import receivers.StateReceiver
import render.RendererHost
import sdk.SdkComponent
import sdk.SdkHolder
import sdkinit.SdkInitializer
import secrets.SecretDecoder
import session.SessionCallbacks
import support.AnalysisParser
import tests.EndpointTester
import tests.TestResult
import tracking.EventLogger
import tracking.EventLoggerImpl

/**
 * Runnable that performs one of several deferred tasks, selected by [taskType],
 * on the three captured values.
 */
class TaskRunner(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val taskType: Int
) : Runnable {
    /**
     * Any taskType outside 0 to 14, negatives included, falls to the else branch, so the selector
     * and the three captured values must match one branch's expected types, or a cast throws
     * ClassCastException before any work is done.
     */
    override fun run() {
        when (this.taskType) {
            0 -> {
                // The window index and media period id come from the dispatcher itself, while the
                // listener and the load data come from the other two captured values.
                val item = this.target as MediaSourceEventListener.EventDispatcher
                val index = item.windowIndex
                val periodId = item.mediaPeriodId
                (this.payload as MediaSourceEventListener).onDownstreamFormatChanged(index, periodId, this.extra as MediaLoadData)
            }
            1 -> {
                val rendererHost = this.target as RendererHost
                PlatformInfo.apiLevel
                val player = rendererHost.playerHolder.player
                val collector = player.eventCollector
                val eventStamp = collector.newEventStamp()
                // Same shape as case 5 except for event code 1017 and trailing argument 1; the
                // stamp made on the line above is used both as the send key and inside the event.
                collector.sendEvent(
                    eventStamp,
                    1017,
                    FormatChangeEvent(eventStamp, this.payload as Format?, this.extra as DecoderReuseEvaluation?, 1)
                )
            }
            2 -> {
                val handler = this.target as PersonalizationHandler
                val key = this.payload as String
                val snapshot = this.extra as ConfigSnapshot

                val state = handler.state
                // If the provider yields no logger, the branch ends without touching the choice
                // map, so the same assignment can still be logged by a later run once a logger
                // exists.
                val logger = (state.r as Provider<Any?>).get() as EventLogger?
                if (logger != null) {
                    val metadata = snapshot.metadata
                    // Each nested check ends the task silently when it fails: metadata and entries
                    // must both be non-empty, the key must have an assignment object, and that
                    // object must carry a non-empty choiceId (optString gives an empty string when
                    // it is missing).
                    if (metadata.length() >= 1) {
                        val entries = snapshot.entries
                        if (entries.length() >= 1) {
                            val assignment = metadata.optJSONObject(key)
                            if (assignment != null) {
                                val choiceId = assignment.optString("choiceId")
                                if (!choiceId.isEmpty()) {
                                    val map = state.s as MutableMap<Any?, Any?>
                                    // The compare and the store happen under the map's lock so
                                    // that concurrent runs for the same key log at most once; for
                                    // example, if the map holds k to c1 and the snapshot again
                                    // says c1, run returns here, but c2 replaces c1 and goes on to
                                    // log.
                                    synchronized(map) {
                                        if (choiceId == map[key]) {
                                            return
                                        }
                                        map[key] = choiceId
                                    }
                                    // Logging happens outside the lock; arm_index falls back to -1
                                    // when the assignment has no armIndex.
                                    val bundle = Bundle()
                                    bundle.putString("arm_key", key)
                                    bundle.putString("arm_value", entries.optString(key))
                                    bundle.putString("personalization_id", assignment.optString("personalizationId"))
                                    bundle.putInt("arm_index", assignment.optInt("armIndex", -1))
                                    bundle.putString("group", assignment.optString("group"))
                                    val loggerImpl = logger as EventLoggerImpl
                                    loggerImpl.logEvent("fp", "personalization_assignment", bundle)
                                    // A second event carries only the choice id under its own
                                    // event name.
                                    val bundle2 = Bundle()
                                    bundle2.putString("_fpid", choiceId)
                                    loggerImpl.logEvent("fp", "_fpc", bundle2)
                                }
                            }
                        }
                    }
                }
            }
            3 -> {
                val mediaQueue = this.target as MediaQueue
                // The queue is replaced in full on every run, not merged with the previous one.
                val list = (this.payload as ImmutableList.Builder<Any?>).build()
                val collector = mediaQueue.eventCollector
                val playback = collector.playback
                val tracker = collector.periodTracker
                tracker.queue = ImmutableList.copyOf(list)

                // With an empty list, the playing and reading periods keep whatever values they
                // held before.
                if (!list.isEmpty()) {
                    tracker.playingPeriod = list.get(0) as MediaSource.MediaPeriodId?
                    val readingPeriod = this.extra as MediaSource.MediaPeriodId
                    tracker.readingPeriod = readingPeriod
                }

                // The current period is computed only when it is not yet set, from the playback,
                // the new queue, the playing period and the tracker's period object; once set,
                // later runs leave it alone.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        playback,
                        tracker.queue as ImmutableList<*>?,
                        tracker.playingPeriod as MediaSource.MediaPeriodId?,
                        tracker.period as Timeline.Period?
                    )
                }
                // Timelines are refreshed last, so they see the queue and periods written above.
                tracker.updateTimelines(playback.currentTimeline())
            }
            4 -> {
                val message = this.target as Q1_2
                // The pair's first element is unboxed to Int, so a null first element would throw;
                // the second element and the exception may be null.
                val collector = (message.s as SessionCallbacks).listener as EventCollector
                val pair = this.payload as Pair<*, *>
                collector.onSessionError(pair.first as Int, pair.second as MediaSource.MediaPeriodId?, this.extra as Exception?)
            }
            5 -> {
                val rendererHost = this.target as RendererHost
                PlatformInfo.apiLevel
                val player = rendererHost.playerHolder.player
                val collector = player.eventCollector
                val eventStamp = collector.newEventStamp()
                collector.sendEvent(
                    eventStamp,
                    1009,
                    FormatChangeEvent(eventStamp, this.payload as Format?, this.extra as DecoderReuseEvaluation?, 0)
                )
            }
            6 -> {
                val application = this.target as Application
                val appUpgradedReceiver = this.payload as AppUpgradedReceiver
                val intentFilter = this.extra as IntentFilter
                // From API 33 (TIRAMISU) the receiver goes through ReceiverCompat; older versions
                // call registerReceiver directly, and both register on the application context
                // rather than an activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ReceiverCompat.register(application.applicationContext, appUpgradedReceiver, intentFilter)
                } else {
                    application.applicationContext.registerReceiver(appUpgradedReceiver, intentFilter)
                }
            }
            7 -> {
                val emojiInitializer = this.target as EmojiInitializer
                val requestResult = this.payload as EmojiCompat.MetadataRepoLoaderCallback
                val threadPoolExecutor = this.extra as ThreadPoolExecutor
                // A null config is turned into an exception so it takes the same path as load
                // failures: the callback gets onFailed and the executor is shut down. On success
                // the executor is set on the loader under its lock before load starts, and the
                // callback and executor are passed together to load.
                try {
                    val config = AnalysisParser.createEmojiConfig(emojiInitializer.context)
                            ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.metadataLoader
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor
                    }
                    metadataLoader.load(
                        ExecutorShutdownCallback(requestResult, threadPoolExecutor)
                    )
                } catch (e: Throwable) {
                    requestResult.onFailed(e)
                    threadPoolExecutor.shutdown()
                }
            }
            8 -> {
                val receiver = this.target as StateReceiver
                val context = this.payload as Context
                val intent = this.extra as Intent
                receiver.onReceiveIntent(context, intent)
            }
            9 -> {
                val entry = this.target as ListenerEntry
                val index = entry.index
                val periodId = entry.periodId
                (this.payload as ErrorListener).onError(index, periodId, this.extra as Exception?)
            }
            10 -> {
                val sdkHolder = this.target as SdkHolder
                val apiConfigSecret = this.payload as String
                val initialisationComplete = this.extra as DispatchLambda
                val context = sdkHolder.context()
                SdkInitializer.instance
                val sdkComponent = SdkHolder.sdkComponent
                sdkComponent.initialize(context.applicationContext)
                val environment = sdkComponent.processEnvironment()
                val runningAppProcesses = environment.activityManager.runningAppProcesses
                // The process name is found by matching this process's pid; a null process list or
                // no match leaves it null, so isMainProcess is false and only the session start
                // and the completion callback below run.
                var processName: String? = null
                if (runningAppProcesses != null) {
                    for (info in runningAppProcesses) {
                        if (info.pid == android.os.Process.myPid()) {
                            processName = info.processName
                            break
                        }
                    }
                }

                val appProcessName: String = environment.context.applicationContext.applicationInfo.processName
                val isMainProcess = processName == appProcessName
                sdkHolder.session().begin()
                // compareAndSet makes the startup block run at most once per holder even when
                // several of these tasks race; nothing here resets the flag.
                if (isMainProcess && sdkHolder.initStarted.compareAndSet(false, true)) {
                    val crashReporter = SdkHolder.sdkComponent.crashReporter()
                    // Crash reporting is set up only when the decoded secret yields a non-empty
                    // DSN, and any exception during init or tagging is swallowed so the rest of
                    // startup still runs.
                    val dsn = (crashReporter.secretDecoder as SecretDecoder).decode(apiConfigSecret).secrets?.dsn
                    if (!dsn.isNullOrEmpty()) {
                        try {
                            val reporterContext = crashReporter.context as Context
                            val optionsConfigurer = OptionsConfigurer(1, dsn, crashReporter)
                            SentryAndroid.init(
                                reporterContext,
                                AndroidLogger(),
                                optionsConfigurer
                            )
                            Sentry.setTag("ndc_vrs", "91.2.0")
                            Sentry.setTag("sdk_type", "new_sdk")
                            Sentry.setTag("sdk_flavor", "internal")
                        } catch (e: Exception) {
                            // crash reporting setup failures are ignored
                        }
                    }
                    // Unless the crash reporting feature state is 2, a ConfigMapper is created
                    // once, reused on later runs, and wrapped in a handler that replaces the
                    // process-wide default uncaught exception handler.
                    if ((sdkHolder.components().config as RemoteConfig).features.crashReporting.state != 2) {
                        if (sdkHolder._crashCatcher == null) {
                            sdkHolder._crashCatcher = ConfigMapper(sdkHolder.runtime(), 22)
                        }
                        val crashCatcher = sdkHolder._crashCatcher
                            ?: throw UninitializedPropertyAccessException("lateinit property _crashCatcher has not been initialized")
                        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(crashCatcher))
                    }

                    // Secrets are stored only when both the encrypted and the plain form decode;
                    // the preferences write is skipped when the stored value already matches, but
                    // the in-memory secrets are set either way.
                    val decodedSecrets = sdkHolder.secretDecoder().decode(apiConfigSecret)
                    val secretRepository = sdkHolder.secretRepository()
                    val encryptedSecrets = decodedSecrets.encryptedSecrets
                    if (encryptedSecrets != null) {
                        val secrets = decodedSecrets.secrets
                        if (secrets != null) {
                            if (secretRepository.storedSecret() != encryptedSecrets) {
                                (secretRepository.prefs as Q1_2).putString("sdk_secret", encryptedSecrets)
                            }
                            secretRepository.secrets = secrets
                        }
                    }
                    sdkHolder.components()
                    (sdkHolder.components().component as SdkComponent).settings().putString("sdk_version", "91.2.0")
                    sdkHolder.syncController()
                            .setActive(false)

                    // The IP watcher is built from the holder's dependencies only the first time,
                    // like the crash catcher above.
                    if (sdkHolder._ipWatcher == null) {
                        sdkHolder._ipWatcher =
                            IpWatcher(
                                sdkHolder.executor(),
                                sdkHolder.deviceInfo(),
                                sdkHolder.connectivity(),
                                sdkHolder.storage(),
                                sdkHolder.reporter(),
                                sdkHolder.components(),
                                sdkHolder.clock()
                            )
                    }

                    if (sdkHolder._ipWatcher == null) {
                        throw UninitializedPropertyAccessException("lateinit property _ipWatcher has not been initialized")
                    }

                }

                // The completion callback runs on every path that does not throw, including
                // non-main processes and repeat runs where the startup block was skipped.
                initialisationComplete.invoke()
            }
            11 -> {
                val command = this.target as Command
                val commandState = this.payload as CommandState
                val commandParameters = this.extra as CommandState

                "Run command " + command.javaClass.simpleName
                // A looper is prepared only when the thread lacks one, because calling prepare
                // twice on a thread throws; this lets the command use a looper-bound API on a
                // worker thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                command.run()
                "Run command finished for " + command.javaClass.simpleName

                // The state is completed only after run returns normally; if the command throws,
                // complete is never reached.
                commandState.complete(commandParameters)
            }
            12 -> {
                // The observer is only type-checked; the tag itself is set through a static native
                // call.
                this.target as NdkScopeObserver
                val key = this.payload as String
                val value = this.extra as String
                NativeScope.nativeSetTag(key, value)
            }
            13 -> {
                val cache = this.target as ScopeCacheWriter
                val traceContext = this.payload as SpanContext?
                if (traceContext == null) {
                    val traceIds = (this.extra as IScope).propagationContext
                    val created = SpanContext(
                        traceIds.traceId,
                        traceIds.spanId,
                        "default",
                        null,
                        null
                    )
                    created.origin = "auto"
                    cache.store(created, "trace.json")
                } else {
                    cache.store(traceContext, "trace.json")
                }
            }
            14 -> {
                val testResult = this.target as Ref.ObjectRef<Any?>
                val endpointTester = this.payload as EndpointTester
                val endpoint = this.extra as EndpointConfig
                // The shared ref carries the result back to whoever holds it, and the previous
                // result is passed in, so repeated runs over several endpoints chain each test
                // onto the one before.
                testResult.element = endpointTester.testEndpoint(testResult.element as TestResult?, endpoint)
            }
            else -> {
                val callable = this.target as Callable<Any?>
                val executorService = this.payload as ExecutorService
                val completionSource = this.extra as CompletionSource
                try {
                    // A failed cast to Deferred is caught here like a failure of call() and is set
                    // on the completion task; throwables that are not Exceptions propagate. On
                    // success the result is relayed to the completion source through a listener
                    // run on the given executor.
                    val deferred = callable.call() as Deferred
                    deferred.addListener(executorService, ResultRelay(2, completionSource))
                } catch (e: Exception) {
                    completionSource.task.setException(e)
                }
            }
        }
    }
}

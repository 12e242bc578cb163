/*
 * Groups several unrelated small roles into one class; each instance is told apart by kind, and
 * the methods cast target to whatever their role expects. Each constructor sets kind and usually
 * builds or stores target. That target can be a locale, a listener list, an index selector, an
 * accessibility node provider, audio attributes, content info, a lazy provider and so on. A method
 * called on an instance built for a different role fails at its first cast of target. Traceroute
 * callbacks fill a NetworkTestTask, load callbacks settle a time sync, and the companion holds
 * static helpers for GET connections and country-code checks.
 */
package app.adapter

import android.content.ClipDescription
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager

import access.LegacyNodeProvider
import access.NodeInfo
import access.NodeProvider

import app.measurement.NetworkTestTask

import audio.Api29Attributes
import audio.Api32Attributes
import audio.AudioConfig
import audio.AudioEventTask
import audio.AudioRenderer

import binding.BinderType
import binding.JobResultBinder
import binding.TasksBinder

import callbacks.SharedCallback

import clients.ConfigClient

import codec.CodecHandle

import collect.CheckedCollector

import colors.PerformanceColors

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.raltatia.sdk.data.traceroute.TracerouteListener

import config.ConfigContainer
import config.ConfigGetHandler

import crash.CrashReporter

import deps.LazyProvider

import errors.ConfigClientException

import events.BandwidthListener

import inputcontent.ContentInfoWrapper


import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ConcurrentModificationException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import javax.net.ssl.HttpsURLConnection

import jobresult.JobResultHandler

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlin.text.Charsets

import logging.ErrorLog

import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import provider.ValueProvider

import quality.PerformanceLevel

import renderer.AudioEventDispatcher
import renderer.RenderCallback

import results.TracerouteResult

import rollouts.Assignment
import rollouts.AssignmentBuilder
import rollouts.ConfigEvent

import selection.IndexSelector

import sessions.SessionEvent

import shared.MergedCallback

import store.DataTransform
import store.StoreData
import store.UpdateBlock

import stream.ValueCollector
import stream.ValueStream

import time.DateTimeRepository

import timing.TimeSyncCallback

import tracking.TrackingHolder

import transport.EventEncoding
import transport.EventPriority
import transport.EventTransportFactory
import transport.TransportEvent

import upstream.BandwidthEvent
import upstream.ListenerEntry
import upstream.LoadAction
import upstream.LoadCallback
import upstream.Loadable
import upstream.TaskLoader

import util.Diagnostics
import util.PlaybackSource
import util.Platform

/**
 * Shared implementation of several small roles; [kind] tells which role an instance plays
 * and [target] holds the object that role works on.
 */
open class TypedAdapter : Hook, TracerouteListener, LoadCallback, RenderCallback, DataTransform, ValueStream,
    ValueProvider {

    /**
     * Role selector fixed at construction. The dedicated constructors set it to 1, 7, 11, 19, 20,
     * 23, 27 or 29, and the others take it from the caller.
     */
    @JvmField
    val kind: Int

    /**
     * Object the current role works on. It stays null after the (kind, flag) constructor until
     * assigned from outside, and any method that casts it then throws.
     */
    @JvmField
    var target: Any? = null

    /**
     * Only kind is stored; flag is ignored.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 27 keeps the playback source; handle is not stored.
     */
    constructor(source: PlaybackSource, handle: CodecHandle) {
        kind = 27
        target = source
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(locale: Locale) {
        kind = 1
        target = locale
    }

    constructor(dateTimeRepository: DateTimeRepository) {
        kind = 7
        target = dateTimeRepository
    }

    constructor(trafficStatTagger: io.sentry.internal.debugmeta.c_2) {
        kind = 19
        target = trafficStatTagger
    }

    /**
     * Kind 20 keeps a function that invokeFunction later calls with store data.
     */
    constructor(produceNewData: Function1<*, *>) {
        kind = 20
        target = produceNewData
    }

    /**
     * Kind 29 keeps the provider itself, so logSessionEvent resolves the factory on every call
     * rather than here.
     */
    constructor(transportFactoryProvider: LazyProvider) {
        kind = 29
        target = transportFactoryProvider
    }

    constructor(config: AudioConfig) {
        kind = 23
        val audioAttributes =
            AudioAttributes.Builder().setContentType(config.contentType)
                .setFlags(config.flags).setUsage(config.usage)
        // Capture policy needs API 29 and spatialization behaviour needs API 32, so each setter
        // runs only at or above its level. For example, on API 30 only the capture policy is
        // applied, and spatialization keeps the builder default.
        val i = Platform.sdkInt
        if (i >= 29) {
            Api29Attributes.setAllowedCapturePolicy(
                audioAttributes,
                config.allowedCapturePolicy
            )
        }
        if (i >= 32) {
            Api32Attributes.setSpatializationBehavior(
                audioAttributes,
                config.spatializationBehavior
            )
        }
        // Only the built AudioAttributes is kept, not the config.
        target = audioAttributes.build()
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 3 gets an empty copy-on-write list used by removeListener and notifyListeners, and
        // kind 17 gets an IndexSelector(4) used by dispatchIndex. Every other kind gets an
        // accessibility node provider that receives this instance.
        when (kind) {
            3 -> target = CopyOnWriteArrayList<ListenerEntry>()
            17 -> target = IndexSelector(4)
            else -> target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NodeProvider(this)
            } else {
                LegacyNodeProvider(this)
            }
        }
    }

    /**
     * Kind 11: N_MR1 and later wrap the content in ContentInfoWrapper, while older versions store
     * a ConfigClient built with the fixed value 22.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
        kind = 11
        target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ContentInfoWrapper(contentUri, description, linkUri)
        } else {
            ConfigClient(contentUri, description, linkUri, 22)
        }
    }

    /**
     * Expects target to be a ConcurrentHashMap keyed by BinderType. Returns null when no
     * JOB_RESULT entry exists or the entry is not a JobResultHandler.
     */
    fun getJobResult(): JobResultHandler? {
        return (target as ConcurrentHashMap<Any, Any>).get(BinderType.JOB_RESULT) as? JobResultHandler
    }

    /**
     * The address goes into the task's latch field, which onResult later reads back as the IP
     * address of the result.
     */
    override fun onEndpointResolved(ipAddress: String) {
        StringBuilder().apply {
            append((target as NetworkTestTask).describe())
                .append(" onEndpointResolved() called with: ipAddress = ")
                .append(ipAddress)
        }
        (target as NetworkTestTask).latch = ipAddress
    }

    /**
     * Parses the JSON text, masks the IP through the task and appends the object to the task's
     * result array. A JSONException is only reported, and the raw string is still used for the
     * result built below.
     */
    override fun onResult(jsonStringResult: String) {
        val task = target as NetworkTestTask
        task.describe()
        try {
            val result = JSONObject(jsonStringResult)
            task.maskIp(result)
            val results = task.result as JSONArray
            results.put(result)
        } catch (e: JSONException) {
            (task.validatorOrReporter as CrashReporter).javaClass
            CrashReporter.report(e)
            task.describe()
        }
        // Reads back the values that onEndpoint and onEndpointResolved stored on the task.
        val endpoint = task.test as String?
        val ipAddress = task.latch as String?
        val id = task.id()
        val taskId = task.taskId
        val dataEndpoint = task.dataEndpoint
        task.clock.javaClass
        // The timestamp is taken when the result arrives, not when the trace started.
        val currentTimeMillis = System.currentTimeMillis()
        val taskName = task.taskName
        val jobType = task.taskType
        val tracerouteResult = TracerouteResult(
            id,
            taskId,
            taskName,
            jobType,
            dataEndpoint,
            currentTimeMillis,
            jsonStringResult,
            endpoint,
            ipAddress
        )
        // Without a listener, the result is kept only in the task's JSON array.
        val listener = task.listener
        if (listener != null) {
            listener.onPartialResult(task.taskType, tracerouteResult)
        }
    }

    /**
     * Each lifecycle callback forwards its message to emitInfo with a tag: ERROR here, then
     * PROGRESS, START and STOP.
     */
    override fun onError(logMessage: String) {
        StringBuilder().apply {
            append((target as NetworkTestTask).describe())
                .append(" onError() called with: logMessage = ")
                .append(logMessage)
        }
        (target as NetworkTestTask).emitInfo("ERROR", logMessage)
    }

    /**
     * Stored in task.test so that onResult can attach it as the endpoint.
     */
    override fun onEndpoint(endpoint: String) {
        StringBuilder().apply {
            append((target as NetworkTestTask).describe())
                .append(" onEndpoint() called with: endpoint = ")
                .append(endpoint)
        }
        (target as NetworkTestTask).test = endpoint
    }

    override fun onProgress(logMessage: String) {
        StringBuilder().apply {
            append((target as NetworkTestTask).describe())
                .append(" onProgress() called with: logMessage = ")
                .append(logMessage)
        }
        (target as NetworkTestTask).emitInfo("PROGRESS", logMessage)
    }

    override fun onStart(logMessage: String) {
        StringBuilder().apply {
            append((target as NetworkTestTask).describe())
                .append(" onStart() called with: logMessage = ")
                .append(logMessage)
        }
        (target as NetworkTestTask).emitInfo("START", logMessage)
    }

    /**
     * The finish event is tagged STOP, not FINISH.
     */
    override fun onFinish(logMessage: String) {
        StringBuilder().apply {
            append((target as NetworkTestTask).describe())
                .append(" onFinish() called with: logMessage = ")
                .append(logMessage)
        }
        (target as NetworkTestTask).emitInfo("STOP", logMessage)
    }

    /**
     * Deliberately does nothing for every kind.
     */
    override fun clearState() {
        return Unit
    }

    /**
     * Returns target unchanged, whatever role this instance plays.
     */
    override fun get(): Any? {
        return target
    }

    /**
     * Expects a TrackingHolder and switches its controller on; there is no matching call to switch
     * it off.
     */
    override fun enableTracking() {
        (target as TrackingHolder).controller.setEnabled(true)
        return Unit
    }

    /**
     * Returns the locale's country only when it is exactly two UTF-8 bytes and both are letters
     * once upper-cased. For example, US passes, while an empty country or the three-character 419
     * gives null.
     */
    fun getCountryCode(): String? {
        val country = (target as Locale).country
        val bytes = country!!.toByteArray(Charsets.UTF_8)
        return if (bytes.size == 2 && isUpperAsciiLetters(country)) country else null
    }

    /**
     * Hands the WindowManager's default display to the callback.
     */
    override fun applyDisplay(displayWrapper: SharedCallback) {
        displayWrapper.onDisplay((target as WindowManager).defaultDisplay)
    }

    /**
     * Kind 20: runs the stored function on the data and returns its result as is.
     */
    override fun invokeFunction(data: StoreData?): Any? {
        return (target as Function1<StoreData?, Any?>).invoke(data)
    }

    /**
     * Compares by identity, marks each match released and then removes it. Iterating a
     * copy-on-write list walks a snapshot, so removing inside the loop is allowed, and every
     * registration of the same listener is dropped.
     */
    fun removeListener(listener: BandwidthListener?) {
        val copyOnWriteArrayList = target as CopyOnWriteArrayList<ListenerEntry>
        for (entry in copyOnWriteArrayList) {
            if (entry.listener === listener) {
                entry.released = true
                copyOnWriteArrayList.remove(entry)
            }
        }
        return Unit
    }

    /**
     * Gets a JSON-encoded transport under this name from the freshly resolved factory and
     * schedules the session event at default priority.
     */
    fun logSessionEvent(sessionEvent: SessionEvent) {
        val factory = (target as LazyProvider).get() as EventTransportFactory
        factory
            .getTransport("FIREBASE_APPQUALITY_SESSION", EventEncoding("json"), SharedCallback(this, 24))
            .schedule(TransportEvent(sessionEvent, EventPriority.DEFAULT), MergedCallback(15))
        return Unit
    }

    /**
     * Selects index i only when flag is true; otherwise the selector is left unchanged.
     */
    fun dispatchIndex(i: Int, flag: Boolean) {
        if (flag) {
            (target as IndexSelector).select(i)
        } else (target as IndexSelector).javaClass
    }

    /**
     * Default refuses every action; subclasses override it to act on a virtual view.
     */
    open fun handleCommand(
        virtualViewId: Int,
        action: Int,
        arguments: Bundle?
    ): Boolean {
        return false
    }

    /**
     * The error is always logged. It is posted to the dispatcher only when the dispatcher has a
     * handler, and AudioEventTask then runs on that handler's thread.
     */
    fun onAudioSinkError(error: Exception?) {
        Diagnostics.error("MediaCodecAudioRenderer", "Audio sink error", error)
        val dispatcher: AudioEventDispatcher = (target as AudioRenderer).eventDispatcher
        val handler: Handler? = dispatcher.handler
        if (handler != null) {
            handler.post(AudioEventTask(dispatcher, error, 1))
        }
    }

    /**
     * Default returns no node; subclasses override it.
     */
    open fun resolveConfig(virtualViewId: Int): NodeInfo? {
        return null
    }

    open fun resolveDefault(virtualViewId: Int): NodeInfo? {
        return null
    }

    /**
     * Renders the target layout into a marker bitmap. A null level becomes POOR and a null label
     * becomes empty text. Any exception, including zero-size measurement making createBitmap
     * throw, falls back to the default marker.
     */
    fun buildMarkerIcon(label: String?, performance: PerformanceLevel?): BitmapDescriptor {
        val level = performance ?: PerformanceLevel.POOR
        return try {
            val text = label ?: ""
            val view = (target as View).findViewById<View>(2131362200) as CircularTextView
            view.setPerformance(level)
            view.setLabelText(text)
            val badge = (target as View).findViewById<View>(2131362613)!!
            val colorForPerformance = PerformanceColors.getColorForPerformance(level)
            // mutate() lets the tint change only this badge's drawable and not others that share
            // its state.
            badge.background.mutate().setColorFilter(colorForPerformance, PorterDuff.Mode.SRC_ATOP)
            (target as View).measure(0, 0)
            val root = target as View
            root.layout(0, 0, root.measuredWidth, (target as View).measuredHeight)
            val bitmap = Bitmap.createBitmap(
                (target as View).measuredWidth,
                (target as View).measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(-1, PorterDuff.Mode.SRC_IN)
            // The background is drawn first so the view's own content lands on top of it.
            val background: Drawable? = (target as View).background
            if (background != null) {
                background.draw(canvas)
            }
            (target as View).draw(canvas)
            BitmapDescriptorFactory.fromBitmap(bitmap)
        } catch (e: Exception) {
            ErrorLog.log(e, "MarkerUtils")
            BitmapDescriptorFactory.defaultMarker()
        }
    }

    /**
     * Transfer progress is ignored for this role.
     */
    override fun onTransferProgress(
        source: Loadable,
        dataSpec: Long,
        bytesTransferred: Long,
        isNetwork: Boolean
    ) {
        return Unit
    }

    /**
     * Builds one BandwidthEvent per entry not yet released and posts it to that entry's own
     * handler, so each listener is called on its handler's thread.
     */
    fun notifyListeners(contentLength: Long, bytesRead: Long, progress: Int) {
        val cop = target as CopyOnWriteArrayList<ListenerEntry>
        for (entry in cop) {
            if (!entry.released) {
                val event = BandwidthEvent(entry, progress, contentLength, bytesRead, 0)
                entry.handler.post(event)
            }
        }
    }

    /**
     * JOB_RESULT wraps the repository stored by the kind 7 constructor. GET_TASKS attaches the
     * binder as its own local interface under the task-service descriptor. VIDEO yields null.
     */
    fun createBinder(binderType: BinderType): Binder? {
        return when (binderType) {
            BinderType.JOB_RESULT -> JobResultBinder(target as DateTimeRepository)
            BinderType.GET_TASKS -> {
                val binder = TasksBinder()
                binder.attachInterface(binder, "com.raltatia.sdk.data.task.GetTasksService")
                binder
            }
            BinderType.VIDEO -> null
        }
    }

    override fun onTransferEnd(source: Loadable, bytesRead: Long, elapsedMs: Long) {
        // Reads the flag under Diagnostics.lock. When it is not set, it reports an IOException
        // wrapping ConcurrentModificationException to the listener; otherwise it calls onResolved.
        val callback = target as TimeSyncCallback
        val initialized = synchronized(Diagnostics.lock) {
            Diagnostics.initialized
        }
        if (!initialized) {
            val error = IOException(ConcurrentModificationException())
            callback.listener.onUtcTimestampResolutionError(error)
        } else {
            callback.onResolved()
        }
    }

    /**
     * Passes the load failure to the listener and returns NO_RETRY, so one failure ends the
     * attempt.
     */
    override fun onTransferError(
        dataSpec: Loadable,
        bytesRead: Long,
        elapsedMs: Long,
        cause: IOException?,
        errorCount: Int
    ): LoadAction {
        (target as TimeSyncCallback).listener.onUtcTimestampResolutionError(cause)
        return TaskLoader.NO_RETRY
    }

    /**
     * Builds one assignment per rollout from its rolloutId, its variantId, its first affected key,
     * that key's current value and the template version, and collects them into a HashSet.
     */
    @Throws(ConfigClientException::class)
    fun parseRollouts(rolloutsMetadata: ConfigContainer): ConfigEvent {
        val rollouts = rolloutsMetadata.rolloutsMetadata
        val latestVersionNumber = rolloutsMetadata.templateVersion
        val rolloutAssignments = HashSet<Assignment>()
        var i = 0
        while (i < rollouts.length()) {
            try {
                val rollout = rollouts.getJSONObject(i)
                val rolloutId = rollout.getString("rolloutId")
                val affectedParameterKeys = rollout.getJSONArray("affectedParameterKeys")
                if (affectedParameterKeys.length() > 1) {
                    Log.w(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys."
                                    + "Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId,
                            affectedParameterKeys
                        )
                    )
                }
                // Only the first key is used; an empty array yields an empty key.
                val affectedParameterKey = affectedParameterKeys.optString(0, "")

                // Get existing value from active, then default config.
                val getHandler = target as ConfigGetHandler
                val activeCache = getHandler.activeCache
                // The value comes from the active config first, and listeners are called when it
                // is found there. Otherwise the defaults are checked, and a key missing from both
                // is logged and given an empty value.
                var existingValue: String? = ConfigGetHandler.getString(activeCache, affectedParameterKey)

                if (existingValue != null) { // If key exists in active config.
                    getHandler.callListeners(
                        affectedParameterKey,
                        ConfigGetHandler.readContainer(activeCache)
                    )
                } else {
                    existingValue = ConfigGetHandler.getString(getHandler.defaultsCache, affectedParameterKey)
                    if (existingValue == null) { // If key does not exist in default config.
                        ConfigGetHandler.logMissing(affectedParameterKey, "String")
                        existingValue = ""
                    }
                }
                val builder = AssignmentBuilder()
                // Required fields are checked before they are stored. A NullPointerException is
                // not caught by the JSONException handler, so it leaves the whole parse.
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId = rollout.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (affectedParameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = affectedParameterKey
                builder.parameterValue = existingValue
                builder.templateVersion = latestVersionNumber
                // Sets the lowest bit of the mask; for example 0 becomes 1 and 2 becomes 3.
                builder.assignedMask = builder.assignedMask or 1
                rolloutAssignments.add(builder.build())
            } catch (e: JSONException) {
                // Any JSON error aborts the whole parse, and the assignments gathered so far are
                // dropped.
                throw ConfigClientException(
                    e,
                    "Exception parsing rollouts metadata to create RolloutsState."
                )
            }
            i++
        }
        return ConfigEvent(rolloutAssignments)
    }

    override suspend fun invokeSuspend(collector: ValueCollector) {
        // The collector is bound to the current coroutine context before the block gets it.
        val checkedCollector = CheckedCollector(collector, coroutineContext)
        try {
            // The UpdateBlock runs with the raw continuation. A plain return value finishes at
            // once, while returning the suspended marker suspends this call.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                (target as UpdateBlock).invoke(checkedCollector, continuation)
            }
        } finally {
            // Runs on normal return, on exception and on cancellation alike.
            checkedCollector.releaseIntercepted()
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun openGetConnection(str: String): HttpURLConnection {
            // openConnection only creates the object; nothing is sent until connect.
            val openConnection = URL(str).openConnection()
            // The HTTPS cast is chosen for an https URL. Both branches return the same connection
            // object.
            val contains = str.startsWith("https")
            val cast: HttpURLConnection =
                if (contains) openConnection as HttpsURLConnection else openConnection as HttpURLConnection
            cast.requestMethod = "GET"
            // Both the connect and the read timeout are 60000 ms, which is 60 seconds.
            cast.connectTimeout = 60000
            cast.readTimeout = 60000
            // Connect failures propagate as IOException. The caller receives a connected but
            // unread connection.
            cast.connect()
            return cast
        }

        @JvmStatic
        fun isUpperAsciiLetters(value: String): Boolean {
            // Upper-cases with the default locale, then requires every UTF-8 byte to fall in
            // 65..90, which is A to Z. For example, de becomes DE and passes, while d1 fails on
            // the byte 49. Under a Turkish default locale, i upper-cases to a two-byte letter and
            // fails. An empty string returns true.
            val upper = value.uppercase(Locale.getDefault())
            val bytes = upper.toByteArray(Charsets.UTF_8)
            for (b in bytes) {
                if (b < 65 || b > 90) {
                    return false
                }
            }
            return true
        }
    }
}

/*
 * Bundles unrelated helpers behind one class that implements many callback and factory interfaces.
 * The companion computes tab-indicator rectangles, reads a style resource, converts Base64, reads
 * clocks and builds line paths. updateIndicatorBounds is the one instance method that feeds on the
 * companion: it measures the start and end tabs through getViewBounds and moves a drawable's
 * horizontal edges between them. Most interface overrides return a fixed value, do nothing, or
 * pass straight through to a platform or helper call. Only initOnce and read touch shared or
 * external state.
 */
package app.calendar.style

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.requests.Requester
import app.requests.RequestImpl
import app.requests.RequestSpec
import app.requests.SpecOptions

import app.ui.DimensionUtils

import app.pipeline.Sink
import app.pipeline.Task

import app.widget.ContentView

import app.shape.ConfigSnapshot
import app.shape.FloatValue

import app.adapter.AdapterListener
import app.emoji.ExecutorWrapper

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrmException
import android.os.Parcel
import android.os.SystemClock
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.util.Base64
import android.view.View


import com.google.android.material.resources.MaterialResources
import com.google.android.material.tabs.TabLayout

import app.drm.DrmEventListener
import app.drm.DrmInfo
import app.drm.DrmMessage
import app.drm.DrmRequest

import app.media.DrmCallback
import app.media.DrmEventHandler
import app.media.DrmSession
import app.media.EmptySession


import com.raltatia.sdk.common.measurements.base.ApiServiceStateReader
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import app.codec.Destroyable

import app.checks.AnalysisParser

import app.modules.ModuleCallback
import app.modules.ModuleUtils

import app.parcel.ParcelUtils

import app.lifecycle.Lifecycled

import app.viewmodel.ViewModelImpl

import app.async.SettingsLoader

import app.security.CertificateInfo

import app.settings.ConfigSource

import app.hooks.Hook

import app.text.TaggedText

import app.anim.Interpolation

import app.resources.StyleableArrays

import app.threading.StartupClock
import player.MediaCodecListCompat

open class CalendarItemStyle : Requester, AdapterListener, Sink<Any?>,
                                        ApiServiceStateReader, DrmEventListener,
                                        DrmCallback, MediaCodecListCompat,
                                        ModuleCallback, ViewModelProvider.Factory, Lifecycled,
                                        Destroyable, Hook,
                                        SettingsLoader {

    constructor(i: Int) {
        when (i) {
            6 -> SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US)
        }
    }

    constructor()

    override fun onPause() {}

    override fun onReset() {}

    override fun onDestroy() {}

    companion object {

        /**
         * Returns the rectangle an indicator should cover for a tab view, in the parent's
         * coordinates. A null view gives an empty RectF rather than an error, so callers can pass
         * a missing tab.
         */
        @JvmStatic
        fun getViewBounds(layout: TabLayout, viewIn: View?): RectF {
            val view: View = viewIn ?: return RectF()
            // The view's full frame is used when layout.isTabIndicatorFullWidth is set or the view is not a ContentView.
            return if (layout.isTabIndicatorFullWidth || view !is ContentView) {
                RectF(
                    view.left.toFloat(), view.top.toFloat(), view.right.toFloat(),
                    view.bottom.toFloat()
                )
            } else {
                val contentView: ContentView = view
                val contentWidth: Int = contentView.getContentWidth()
                val contentHeight: Int = contentView.getContentHeight()
                // The width is never allowed below 24dp converted to pixels, so a tab with very
                // short content still gets a visible indicator.
                val minWidth: Int = DimensionUtils.dpToPx(contentView.getContext(), 24).toInt()
                val width: Int = if (contentWidth < minWidth) minWidth else contentWidth
                val left: Int = contentView.getLeft()
                // Centres a box of the chosen width and the content's height on the view's frame.
                // Example: left 100, right 300, top 0, bottom 48, content 10x20, min width 48px
                // gives width 48, centre (200, 24), and the result is left 176, top 14, right 224,
                // bottom 34. Integer division halves each size separately, so an odd content
                // height such as 21 yields 10 on each side.
                val centerX: Int = (contentView.getRight() + left) / 2
                val top: Int = contentView.getTop()
                val centerY: Int = (contentView.getBottom() + top) / 2
                val halfWidth: Int = width / 2
                val boundsTop: Int = centerY - contentHeight / 2
                val boundsBottom: Int = contentHeight / 2 + centerY
                return RectF(
                    (centerX - halfWidth).toFloat(), boundsTop.toFloat(), (halfWidth + centerX).toFloat(),
                    boundsBottom.toFloat()
                )
            }
        }

        /**
         * Reads padding-like offsets, colours, a size and two resource ids from the given style.
         * It fails through checkArgument when styleResId is 0, before any attributes are obtained.
         */
        @JvmStatic
        fun createFromStyle(context: Context, styleResId: Int): CalendarItemStyle {
            AnalysisParser.checkArgument(
                "Cannot create a CalendarItemStyle with a styleResId of 0",
                styleResId != 0
            )
            val array: TypedArray = context.obtainStyledAttributes(
                styleResId,
                StyleableArrays.calendarItem
            )
            // The attribute indices map to the Rect as left = 0, top = 2, right = 1, bottom = 3.
            // Keep this order if the styleable array changes.
            val dimensionPixelOffset: Int = array.getDimensionPixelOffset(0, 0)
            val dimensionPixelOffset2: Int = array.getDimensionPixelOffset(2, 0)
            val dimensionPixelOffset3: Int = array.getDimensionPixelOffset(1, 0)
            val dimensionPixelOffset4: Int = array.getDimensionPixelOffset(3, 0)
            val rect =
                Rect(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3, dimensionPixelOffset4)
            MaterialResources.getColorStateList(context, array, 4)
            MaterialResources.getColorStateList(context, array, 9)
            MaterialResources.getColorStateList(context, array, 7)
            array.getDimensionPixelSize(8, 0)
            val resourceId: Int = array.getResourceId(5, 0)
            val resourceId2: Int = array.getResourceId(6, 0)
            ConfigSnapshot.fromStyle(
                context,
                resourceId,
                resourceId2,
                FloatValue(0)
            ).build()
            // The TypedArray is recycled only after its last read, because reading from a recycled
            // array is not allowed.
            array.recycle()
            val style = CalendarItemStyle()
            // Each edge of the offset rect is passed to checkDimension after the array has been
            // released. The returned style comes from the no-arg constructor.
            AnalysisParser.checkDimension(rect.left)
            AnalysisParser.checkDimension(rect.top)
            AnalysisParser.checkDimension(rect.right)
            AnalysisParser.checkDimension(rect.bottom)
            return style
        }

        /** Returns the current time, in nanoseconds.  */
        @JvmStatic
        fun currentTimeNanos(): Long {
            // Scales wall-clock milliseconds to nanoseconds, so precision stays at one
            // millisecond. Example: 1500 ms becomes 1,500,000,000 ns.
            return TimeUnit.NANOSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
        }

        @JvmStatic
        fun base64Decode(data: String): ByteArray {
            return Base64.decode(
                data,
                2
            )
        }

        @JvmStatic
        fun base64Encode(data: ByteArray): String {
            return Base64.encodeToString(
                data,
                2
            )
        }

        @JvmStatic
        fun elapsedRealtime(): Long {
            // Counts from device boot and keeps counting during deep sleep, so it is unaffected by
            // wall-clock changes.
            return SystemClock.elapsedRealtime()
        }

        @JvmStatic
        fun createLinePath(
            startX: Float, startY: Float, stopX: Float, stopY: Float
        ): Path {
            // Builds a one-segment open path from the start point to the stop point.
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(stopX, stopY)
            return path
        }
    }

    fun isTaggedText(sequence: CharSequence?): Boolean {
        // True only for TaggedText instances. Null and any other CharSequence give false.
        return sequence is TaggedText
    }

    /**
     * Keeps the drawable's current top and bottom and changes only its left and right edges. Each
     * edge comes from Interpolation.lerp applied with fraction to the matching edge of the start
     * and end tab bounds. Those bounds are truncated to Int first.
     */
    fun updateIndicatorBounds(
        layout: TabLayout,
        startView: View?,
        endView: View?,
        fraction: Float,
        drawable: Drawable
    ) {
        val startBounds: RectF = getViewBounds(layout, startView)
        val endBounds: RectF = getViewBounds(layout, endView)
        drawable.setBounds(
            Interpolation.lerp(fraction, startBounds.left.toInt(), endBounds.left.toInt()),
            drawable.getBounds().top,
            Interpolation.lerp(fraction, startBounds.right.toInt(), endBounds.right.toInt()),
            drawable.getBounds().bottom
        )
    }

    override fun getModuleStatus(context: Context?, name: String): Int {
        return ModuleUtils.getStatus(context, name)
    }

    override fun getModuleVersion(context: Context?, name: String?, forceStaging: Boolean): Int {
        return ModuleUtils.getVersion(
            context,
            name,
            forceStaging
        )
    }

    override fun onEvent(eventType: Int, data: Serializable?) {
    }

    // Records the start time only once.
    @Throws(IOException::class)
    override fun initOnce() {
        // initLock is held for the whole method so StartupClock.now() runs at most once. stateLock
        // guards the initialized flag and startTime together, so a reader that takes stateLock
        // sees both or neither. A second concurrent caller waits on initLock, then finds
        // initialized true and returns.
        synchronized(StartupClock.initLock) {
            synchronized(StartupClock.stateLock) {
                if (StartupClock.initialized) {
                    return
                }
            }
            // The clock is read outside stateLock so other holders of that lock are not blocked
            // while it runs.
            val now = StartupClock.now()
            synchronized(StartupClock.stateLock) {
                StartupClock.startTime = now
                StartupClock.initialized = true
            }
        }
    }

    override fun isDisabled(): Boolean {
        return false
    }

    override fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * Valid indices run from 0 to getCodecCount() minus 1. MediaCodecList rejects an index outside
     * that range with an exception.
     */
    override fun getCodecInfo(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    override fun supportsSecureAvc(
        feature: String?,
        mimeType: String?,
        capabilities: MediaCodecInfo.CodecCapabilities?
    ): Boolean {
        // True only when feature is exactly "secure-playback" and mimeType is exactly "video/avc".
        // Nulls fail the comparison, and capabilities is not consulted.
        return ("secure-playback" == feature
                && "video/avc" == mimeType)
    }

    override fun isSecureDecoderRequired(
        mimeType: String?,
        capabilities: MediaCodecInfo.CodecCapabilities?
    ): Boolean {
        return false
    }

    override fun createRequest(spec: RequestSpec?, options: SpecOptions?): Task {
        return RequestImpl(
            spec,
            options
        )
    }

    override fun parseCertificate(bytes: ByteArray?): CertificateInfo {
        throw IllegalStateException()
    }

    override fun onSettingsFetched(task: com.google.android.gms.tasks.Task<*>): Any? {
        // A failed task is logged with its exception, and the result is null whether or not the
        // task succeeded.
        if (!task.isSuccessful()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.getException())
        }
        return null
    }

    override fun requiresSecureDecoder(mimeType: String?, sessionId: ByteArray?): Boolean {
        throw IllegalStateException()
    }

    override fun queryKeyStatus(sessionId: ByteArray?): Map<String, String> {
        throw IllegalStateException()
    }

    @Throws(MediaDrmException::class)
    override fun openSession(): ByteArray {
        throw MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.")
    }

    override fun releaseSession(sessionId: ByteArray?) {
        throw IllegalStateException()
    }

    override fun signRequest(sessionId: ByteArray?, args: ByteArray?): ByteArray {
        throw IllegalStateException()
    }

    override fun removeKeys(sessionId: ByteArray?) {}

    override fun getDrmInfo(): DrmInfo {
        throw IllegalStateException()
    }

    override fun restoreKeys(sessionId: ByteArray?, keySetId: ByteArray?) {
        throw IllegalStateException()
    }

    override fun setCallback(handler: DrmEventHandler?) {}

    override fun createKeyRequest(
        scope: ByteArray?,
        init: List<*>?,
        callback: Int,
        args: HashMap<*, *>?
    ): DrmRequest {
        throw IllegalStateException()
    }

    override fun getMaxSessions(): Int {
        return 1
    }

    override fun validateConfig(source: ConfigSource) {
        source.javaClass
    }

    override fun read(state: ServiceState): Int? {
        var integer: Int? = null
        if (state == null) return null
        // Serialises the ServiceState into a Parcel and reads the fields back in their written
        // order. The reads before the target value only advance the read position.
        val parcel: Parcel = Parcel.obtain()
        try {
            state.writeToParcel(parcel, 1)
            parcel.setDataPosition(0)
            parcel.readInt()
            parcel.readInt()
            parcel.readString()
            parcel.readString()
            parcel.readString()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            val networkRegistrationInfoList = state.getNetworkRegistrationInfoList()
            synchronized(networkRegistrationInfoList) {
                // The parcelled registration list is read into the state's own list while holding
                // that list's monitor.
                parcel.readList(
                    networkRegistrationInfoList,
                    NetworkRegistrationInfo::class.java.classLoader
                )
            }
            parcel.readInt()
            parcel.createIntArray()
            // The value returned is the int that follows the int array. Any exception during the
            // walk leaves it null, and the parcel is recycled in every case.
            integer = parcel.readInt()
            parcel.readString()
            parcel.readString()
            ParcelUtils.readBoolean(parcel)
            ParcelUtils.readBoolean(parcel)
        } catch (e: Exception) {
        } finally {
            parcel.recycle()
        }
        return integer
    }

    override fun createDefaultRequest(): Task {
        return RequestImpl(RequestSpec.DEFAULT, null)
    }

    override fun onMessage(e: DrmMessage?) {}

    override fun createTrack(i: Int, j: Int): DrmSession {
        // Each call hands back a new EmptySession regardless of the two arguments.
        return EmptySession()
    }

    override fun get(): Any {
        // Each call creates a fresh single-thread executor wrapped in ExecutorWrapper.
        return ExecutorWrapper(Executors.newSingleThreadExecutor(), 0)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and always builds ViewModelImpl. The unchecked cast means a type
        // mismatch surfaces only where the caller uses the result.
        return ViewModelImpl() as T
    }
}

/*
 * Bundles many small, unrelated implementations behind one class, whose only field c is set to 8,
 * 7 or 24 depending on the constructor. The instance methods cover a monotonic clock, stack trace
 * trimming, reading a value from parcelled network registration data, choosing between module
 * versions, default settings, wrapping registered components, and card shadow padding. The
 * companion adds static helpers for encoding Wi-Fi information elements, building default
 * settings, choosing a telephony listener, probing for classes by name, and converting data usage
 * limits to and from JSON. The methods share no state, so they can be called in any order.
 */
package io.sentry.hints

import R1.Y_2

import android.animation.ValueAnimator
import android.content.Context
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.telephony.CellIdentity
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View

import androidx.cardview.widget.CardView
import androidx.fragment.app.c0_2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.job.EncodedInformationElement
import app.json.JsonUtils
import app.locator.DeviceSdk
import app.locator.PermissionChecker
import app.parcel.ParcelUtils
import app.settings.AppStatusMode
import app.usage.SdkDataUsageLimits
import cardview.ShadowDrawable
import cardview.ShadowPadding
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.raltatia.sdk.common.measurements.base.ApiServiceStateReader
import com.raltatia.sdk.common.measurements.base.RegistrationServiceStateReader
import com.raltatia.sdk.common.measurements.base.firstRegistrationValue
import com.raltatia.sdk.data.telephony.ParentApplication
import com.raltatia.sdk.data.telephony.PhysicalChannelConfigMapper
import com.raltatia.sdk.data.telephony.TelephonyCallbackListener
import com.raltatia.sdk.data.telephony.TelephonyPhoneStateListener

import com.raltatia.sdk.data.telephony.TelephonyStateListener
import crashhandling.StackTraceTrimmingStrategy
import crashsettings.CurrentTimeProvider
import crashsettings.FeatureFlags
import crashsettings.SessionData
import crashsettings.Settings
import crashsettings.SettingsJsonTransform
import dynamite.SelectionResult
import dynamite.VersionPolicy
import dynamite.Versions
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions

import io.sentry.util.LazyEvaluator
import java.util.ArrayList
import java.util.concurrent.Executor

import measurement.LocationConfig2
import org.json.JSONException
import org.json.JSONObject

import time.ElapsedClock
import viewcompat.SoftwareKeyboardControllerApi30
import viewcompat.SoftwareKeyboardControllerCompat
import w2.p_2

class i_2(@JvmField val c: Int) : ElapsedClock, SettingsJsonTransform, StackTraceTrimmingStrategy, Y_2, W0.a_2, Y.b_2, ViewModelProvider.Factory, ApiServiceStateReader, RegistrationServiceStateReader, VersionPolicy, w2.a_2 {

    /**
     * Creates the API 30 keyboard controller on Android R and later and the compat one on older
     * releases, and sets c to 8.
     */
    constructor(view: View) : this(8) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftwareKeyboardControllerApi30(view)
        } else {
            SoftwareKeyboardControllerCompat(view)
        }
    }

    constructor(values: IntArray, animator: ValueAnimator) : this(7)

    override fun D(p: p_2): Any? {
        return null;
    }

    override fun a() {
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return c0_2(true) as T;
    }

    /**
     * Throws its argument, so it never returns normally.
     */
    override fun d(a: Y.a_2): Any? {
        throw a;
    }

    /**
     * Uses time since boot, including deep sleep, so wall-clock changes do not affect it.
     */
    override fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime();
    }

    /**
     * The evaluator is not run until the value is first requested from the LazyEvaluator.
     */
    fun replayAvailability(options: SentryAndroidOptions): LazyEvaluator<Boolean> {
        return LazyEvaluator(ReplayAvailabilityEvaluator(options))
    }

    /**
     * Example: with 2000 frames, the result keeps indices 0..511 and 1488..1999. An array of
     * exactly 1024 frames or fewer is returned unchanged, as the same array.
     */
    override fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            // No need to trim.
            return elements;
        }
        // The two copies below fill all 1024 slots, so the cast at the end yields an array with no
        // null entries.
        val result = arrayOfNulls<StackTraceElement>(1024);
        // Keeps the first 512 and the last 512 frames.
        System.arraycopy(elements, 0, result, 0, 512);
        System.arraycopy(elements, elements.size - 512, result, 512, 512);
        @Suppress("UNCHECKED_CAST")
        return result as Array<StackTraceElement>
    }

    // The SSID matcher (kind 5): whether the connected network's SSID, quoted as WifiInfo gives it, matches a task's
    // wifi_ssid_regex.
    fun matchesSsid(ssid: String?, regex: String?): Boolean =
        ssid != null && regex != null && Regex(regex).matches(ssid.removeSurrounding("\""))

    /**
     * Always returns null, whatever the state.
     */
    override fun read(state: ServiceState): Int? {
        return null
    }

    override fun readRegistrations(state: ServiceState): Int? {
        return firstRegistrationValue(this, state);
    }

    override fun readRegistration(info: NetworkRegistrationInfo): Int? {
        // Reads the value from the parcelled form; a second layout is tried when the first gives no value in 0..3.
        val parcel = Parcel.obtain()
        // The first layout skips seven ints, then a boolean, a list, a CellIdentity and two
        // parcelables, and returns the int that follows. Any exception, such as reading past the
        // end of the data, yields null.
        var result: Int? = try {
            info.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            parcel.readInt()
            ParcelUtils.readBoolean(parcel)
            parcel.readList(ArrayList<Any?>(), Int::class.java.classLoader)
            ParcelUtils.readParcelable(parcel, CellIdentity::class.java.classLoader, CellIdentity::class.java)
            ParcelUtils.readParcelable(parcel, Parcelable::class.java.classLoader)
            ParcelUtils.readParcelable(parcel, Parcelable::class.java.classLoader)
            parcel.readInt()
        } catch (e: Exception) {
            null
        } finally {
            // Recycling in finally returns the parcel to the pool on both success and failure.
            parcel.recycle()
        }
        // Example: if the first layout reads 7 or fails, the second layout, which skips six
        // leading ints, is tried. Its result is returned as is, even when it is null or outside
        // 0..3.
        if (result == null || result < 0 || result > 3) {
            val parcel = Parcel.obtain()
            result = try {
                info.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                parcel.readInt()
                ParcelUtils.readBoolean(parcel)
                parcel.readList(ArrayList<Any?>(), Int::class.java.classLoader)
                ParcelUtils.readParcelable(parcel, CellIdentity::class.java.classLoader, CellIdentity::class.java)
                ParcelUtils.readParcelable(parcel, Parcelable::class.java.classLoader)
                ParcelUtils.readParcelable(parcel, Parcelable::class.java.classLoader)
                parcel.readInt()
            } catch (e: Exception) {
                null
            } finally {
                parcel.recycle()
            }
        }
        return result
    }

    override fun selectModule(context: Context, moduleId: String, versions: Versions): SelectionResult {
        val result = SelectionResult();
        result.localVersion = versions.getLocalVersion(context, moduleId);
        result.remoteVersion = versions.getRemoteVersion(context, moduleId, true);
        // 0 when both are zero, 1 when local < remote, otherwise -1. For local=3, remote=5 the result
        // is 1; for local=5, remote=5 it is -1.
        result.selection = if (result.localVersion == 0 && result.remoteVersion == 0) 0 else if (result.localVersion < result.remoteVersion) 1 else -1;
        return result;
    }

    /**
     * The json argument is ignored. Each call returns fresh defaults whose expiry is measured from
     * the current time.
     */
    override fun buildFromJson(currentTimeProvider: CurrentTimeProvider?, json: JSONObject?): Settings {
        return defaultSettings(currentTimeProvider)
    }

    /**
     * Keeps the registrar's order and count. A component with a non-null name is rebuilt with
     * every attribute copied except the factory, which becomes a TracingComponentFactory wrapping
     * the original component. Unnamed components are added unchanged.
     */
    fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        val components = mutableListOf<Component<*>>()
        for (component in registrar.getComponents()) {
            var current = component
            val name = current.name
            if (name != null) {
                val factory = TracingComponentFactory(name, current)
                current = newComponent(
                        name,
                        current.providedInterfaces,
                        current.dependencies,
                        current.instantiationKind,
                        current.componentType,
                        factory,
                        current.publishedEvents
                )
            }
            components.add(current)
        }
        return components
    }

    fun setMaxElevation(cardDelegate: com.google.android.gms.internal.measurement.b_2, e: Float) {
        val drawable = cardDelegate.c as ShadowDrawable
        val cardView = cardDelegate.r as CardView
        val useCompatPadding = cardView.getUseCompatPadding()
        val preventCornerOverlap = cardView.getPreventCornerOverlap()
        // The drawable is changed only when the elevation, compat padding or corner-overlap
        // setting differs from what it holds. This avoids a bounds update and a redraw when
        // nothing changed.
        if ((e != drawable.padding) || (drawable.insetForPadding != useCompatPadding)
            || (drawable.insetForRadius != preventCornerOverlap)
        ) {
            drawable.padding = e
            drawable.insetForPadding = useCompatPadding
            drawable.insetForRadius = preventCornerOverlap
            drawable.updateBounds(null)
            drawable.invalidateSelf()
        }
        // Without compat padding the card gets no shadow padding at all. With it, each side gets
        // the calculated padding rounded up. For example, a horizontal padding of 3.2 becomes 4 on
        // both the left and the right.
        if (!cardView.getUseCompatPadding()) {
            cardDelegate.setShadowPadding(0, 0, 0, 0)
        } else {
            // Reads the drawable again after the update above, so the padding used here is the new
            // elevation e.
            val drawable = cardDelegate.c as ShadowDrawable
            val elevation = drawable.padding
            val radius = drawable.radius
            val hOffset =
                Math.ceil(ShadowPadding.calculateHorizontalPadding(elevation, radius, cardView.getPreventCornerOverlap())
                    .toDouble()).toInt()
            val vOffset =
                Math.ceil(ShadowPadding.calculateVerticalPadding(elevation, radius, cardView.getPreventCornerOverlap())
                    .toDouble()).toInt()
            cardDelegate.setShadowPadding(
                hOffset,
                vOffset,
                hOffset,
                vOffset
            )
        }
    }

    companion object {
        @JvmField
        var r: i_2? = null;

        @JvmField
        val s = i_2(24);

        /**
         * Parses [informationElements] as Wi-Fi information elements.
         */
        @JvmStatic
        fun parseInformationElements(
            informationElements: List<ScanResult.InformationElement>,
            wifiScanConfig: LocationConfig2,
        ): ArrayList<EncodedInformationElement> {
            val output = arrayListOf<EncodedInformationElement>();
            var maxElements = informationElements.size;
            // The count is capped only when 0 <= count < size. With 10 elements, 4 gives 4, while -1
            // or 20 gives all 10.
            if (wifiScanConfig.informationElementsCount in 0..<maxElements) {
                maxElements = wifiScanConfig.informationElementsCount;
            }

            // A negative byte limit means no per-element byte limit.
            val maxSize = if (wifiScanConfig.informationElementsByteLimit < 0) Int.MAX_VALUE else wifiScanConfig.informationElementsByteLimit;

            // Only the first maxElements entries are visited, in list order.
            for (i in 0..<maxElements) {
                val el = informationElements.get(i);
                try {
                    // getBytes() wraps the element's data anew on each call. Data longer than
                    // maxSize is cut.
                    val bytes = ByteArray(Math.min(maxSize, el.getBytes().remaining()));
                    el.getBytes().get(bytes);
                    val id = el.id
                    val idExt = el.idExt
                    // Base64.DEFAULT adds line breaks to long output and a trailing newline. The
                    // trim removes only leading and trailing whitespace and control characters, so
                    // interior breaks remain.
                    output.add(EncodedInformationElement(Base64.encodeToString(bytes, Base64.DEFAULT).trim { it <= ' ' }, id, idExt));
                } catch (e: Exception) {
                    // An element whose read or encoding throws is skipped, so the output can hold
                    // fewer entries than maxElements.
                    continue;
                }
            }

            return output;
        }

        /**
         * Builds the default policy, valid for one hour from now.
         */
        @JvmStatic
        fun defaultSettings(currentTimeProvider: CurrentTimeProvider?): Settings {
            // currentTimeProvider is not used; the policy expires 3,600,000 ms after the current time.
            val sleepParams = SessionData(8);
            val limits = FeatureFlags(true, false, false);
            return Settings(
                System.currentTimeMillis() + 60 * 60 * 1000,  // 1h in msec.
                sleepParams,
                limits,
                10.0,
                1.2,
                60
            );
        }

        @JvmStatic
        fun createTelephonyListener(
            manager: TelephonyManager?,
            deviceSdk: DeviceSdk,
            permissionChecker: PermissionChecker,
            telephonyPhysicalChannelConfigMapper: PhysicalChannelConfigMapper,
            parentApplication: ParentApplication,
            executor: Executor,
            useTelephonyCallback: Boolean
        ): TelephonyStateListener {
            // TelephonyCallbackListener is used only when deviceSdk.supportsTelephonyCallback() and
            // useTelephonyCallback are both true; every other case gets the phone state listener.
            return if (deviceSdk.supportsTelephonyCallback() && useTelephonyCallback)
                // This variant is given neither deviceSdk nor parentApplication. Only the phone
                // state listener receives them.
                TelephonyCallbackListener(manager, permissionChecker, telephonyPhysicalChannelConfigMapper, executor)
            else
                TelephonyPhoneStateListener(manager, deviceSdk, permissionChecker, telephonyPhysicalChannelConfigMapper, parentApplication, executor);
        }

        @JvmStatic
        fun isClassAvailable(options: SentryOptions?, className: String): Boolean {
            // A null options object gives a null logger, so failures are then not logged.
            return isClassAvailable(className, options?.logger);
        }

        @JvmStatic
        fun isClassAvailable(className: String, logger: ILogger?): Boolean {
            // True exactly when loadClass finds and loads the class. Every failure is reported as
            // false.
            return loadClass(className, logger) != null;
        }

        @JvmStatic
        fun loadClass(className: String, logger: ILogger?): Class<*>? {
            try {
                // Class.forName also initializes the class, so a failing static initializer falls
                // into the Throwable branch below.
                return Class.forName(className);
            } catch (e: ClassNotFoundException) {
                // A missing class is logged at INFO level, while link and initialization failures
                // are logged at ERROR level with the exception. Every failure path falls through
                // to return null.
                if (logger != null) {
                    logger.log(SentryLevel.INFO, "Class not available: $className");
                }
            } catch (e: UnsatisfiedLinkError) {
                if (logger != null) {
                    logger.log(SentryLevel.ERROR, "Failed to load (UnsatisfiedLinkError) $className", e);
                }
            } catch (e: Throwable) {
                if (logger != null) {
                    logger.log(SentryLevel.ERROR, "Failed to initialize $className", e);
                }
            }
            return null;
        }

        @JvmStatic
        fun limitsToJson(input: SdkDataUsageLimits): JSONObject {
            try {
                val json = JSONObject();
                json.put("kilobytes", input.kilobytes);
                json.put("days", input.days);
                // The mode is stored by its value, which is the form limitsFromJson reads back
                // under the same key.
                json.put("app_status_mode", input.appStatusMode.value);
                return json;
            } catch (e: JSONException) {
                // On a JSONException the partly filled object is discarded and an empty one is
                // returned.
                return JSONObject();
            }
        }

        @JvmStatic
        fun limitsFromJson(json: JSONObject?, fallbackConfig: SdkDataUsageLimits): SdkDataUsageLimits {
            // Each key falls back on its own. Example: {"days": 7} yields days 7, with kilobytes
            // and app_status_mode taken from fallbackConfig. A null json returns fallbackConfig
            // itself.
            return if (json == null) fallbackConfig
            else try {
                SdkDataUsageLimits(
                    JsonUtils.optLong(json, "kilobytes") ?: fallbackConfig.kilobytes,
                    JsonUtils.optLong(json, "days") ?: fallbackConfig.days,
                    JsonUtils.optInteger(json, "app_status_mode")?.let { AppStatusMode.fromValue(it) }
                        ?: fallbackConfig.appStatusMode
                )
            } catch (e: JSONException) {
                // A JSONException raised while reading returns fallbackConfig whole, discarding
                // any values already read.
                fallbackConfig
            }
        }
    }
}

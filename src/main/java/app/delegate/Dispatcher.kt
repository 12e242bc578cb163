/*
 * Bundles many unrelated helpers into one class: each constructor stores an integer kind and fills
 * two untyped slots, first and second, with the objects that one group of methods later casts
 * back. The groups cover fluent JSON writing over a JsonStreamWriter with an ObjectSerializer,
 * binary encoding of TimedMessage entries, child-bounds checks with a ChildBoundsHelper and
 * BoundsMatcher, cached Gservices lookups, location update registration, view animation, Sentry
 * and Crashlytics helpers, HTTP endpoint connections, lazy byte loading, extractor creation and an
 * SDK startup and migration routine. A method works only on an instance built by its matching
 * constructor; on any other, its casts throw. Some methods rewrite the slots, such as
 * startAnimation and loadBytes, or change the shared objects they point at, so effects carry over
 * from one call to the next.
 */
package app.delegate

import android.content.SharedPreferences
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.gms.common.Feature
import com.google.android.gms.internal.measurement.FunctionCall
import com.google.android.gms.internal.measurement.FunctionHandler
import com.google.android.gms.internal.measurement.Gservices
import com.google.android.gms.internal.measurement.GservicesCache
import com.google.android.gms.internal.measurement.GservicesException
import com.google.android.gms.internal.measurement.GservicesObserver
import com.google.android.gms.internal.measurement.RuleValue
import com.google.android.gms.internal.measurement.ScopedDeclaration
import com.google.android.gms.tasks.TaskCompletionSource
import common.ExtensionConstructorSupplier
import common.ListenerHolderRef

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.KeyguardManager
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView

import anim.AnimationCallback
import animator.AnimatorCallbackAdapter
import binding.ActivityBinding
import bounds.BoundsMatcher

import com.google.android.gms.internal.measurement.Q1_2
import com.google.android.gms.internal.measurement.b_2
import com.google.android.gms.location.LocationRequest

import config.ConfigUpdater
import endpoint.EndpointConfig
import evaluation.Scope
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.vendor.gson.stream.JsonStreamWriter
import io.sentry.W0_2

import io.sentry.internal.debugmeta.IDebugMetaLoader
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Writer
import java.lang.reflect.Constructor
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Objects
import java.util.Properties
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import jobs.TaskRepository
import layout.ChildBoundsHelper
import legacy.LegacyDatabaseAccess
import listener.ClientCall
import listener.ListenerHolder
import listener.ListenerId
import location.CallbackRelay
import location.CompletionCallback
import location.LocationClient
import location.LocationService
import location.ParcelWriter
import location.RequestParams
import location.StatusCallback
import location.UpdateRegistration
import location.UpdateRequest
import locator.SdkServiceLocator
import locator.ServiceLocator
import mappers.TaskMapper
import message.TimedMessage

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

import migration.DatabaseMigrator
import network.ConnectionSource
import okhttp3.Request
import okhttp3.Response
import onboarding.OnboardingStep


import preferences.SdkInSdkPreferenceRepository
import reflection.ReflectionSerializer
import repository.LegacyTaskRepository
import resources.ResourceLookup
import sdk.SdkEntryPoint
import serialization.ObjectSerializer
import solver.WeightedVariable
import startup.SdkInitializer
import time.DateTimeRepository
import util.DirectExecutor
import util.StringUtils
import widget.ViewWrapper
/**
 * Each interface member below reads first and second through its own casts, so an instance answers
 * correctly only for the interface that matches the constructor that built it.
 */
class Dispatcher : ScopedDeclaration, Runnable, AnimationCallback, W0_2, IDebugMetaLoader, ClientCall,
    ConnectionSource {
    /**
     * Set once by every constructor; only the kind-taking constructor and toString branch on it,
     * with 25 choosing the stream slots and 22 the weights dump.
     */
    @JvmField
    val kind: Int

    /**
     * First slot; depending on the constructor it holds a SparseIntArray, a JsonStreamWriter, a
     * URL, a Scope, a path string, a lazily loaded ByteArray and so on.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second slot; startAnimation replaces it with a new AnimatorSet on every call, and loadBytes
     * reads it as the byte supplier.
     */
    @JvmField
    var second: Any? = null

    /**
     * Only the SparseIntArray in first is emptied; the one in second keeps its entries.
     */
    fun clear2(){
        (first as SparseIntArray).clear()
    }

    /**
     * Each FunctionName's string form becomes a key, and a later handler with the same key replaces the
     * earlier one.
     */
    fun indexByKey(handler: FunctionHandler) {
        // A handler listing several names is stored once per name, so all of those keys map to the
        // same handler object.
        for (name in handler.names) {
            val key = name.toString()
            (first as HashMap<String, FunctionHandler>)[key] = handler
        }
    }

    /**
     * Returns the stored id when there is one; otherwise builds an id, stores it under the same
     * key and returns it, so later calls get the same value back.
     */
    fun getOrCreateDeviceId(): String {
        val hashMapFactory = first as Q1_2
        val lastTime = hashMapFactory.getString("DEVICE_ID_TIME", null)
        // A null and an empty stored value both count as absent and lead to a fresh id.
        if (lastTime != null && lastTime.isNotEmpty()) {
            return lastTime
        }
        val randomPart = StringBuilder(8)
        // Each of the eight draws picks an index from 0 to 61 into the 62-character alphabet of 10
        // digits, 26 upper and 26 lower case letters.
        for (index in 0 until 8) {
            randomPart.append(
                "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[StringUtils.random.nextInt(62)]
            )
        }
        // Device id: creation time, an underscore and eight random alphanumeric characters
        val deviceId: String = StringBuilder().append(System.currentTimeMillis()).append('_')
            .append(randomPart.toString()).toString()

        // Stored before returning so the next call takes the early return above.
        hashMapFactory.putString("DEVICE_ID_TIME", deviceId)
        return deviceId
    }

    companion object {
        @JvmStatic
        fun countBlocks(totalBlocks: Int, i: Int): Int {
            var j = 0
            var blocksMade = 0
            for (index in 0 until totalBlocks) {
                j++
                if (j == i) {
                    blocksMade++
                    j = 0
                } else if (j > i) {
                    blocksMade++
                    j = 1
                }
            }
            if (j + 1 > i) {
                blocksMade++
            }
            return blocksMade
        }

        /**
         * Only statuses cacheable by default under HTTP caching rules pass. 302 and 307 pass only
         * with an Expires header or one of the three cache-control values tested below, and 308 passes as is.
         */
        @JvmStatic
        fun isResponseCacheable(response: Response, request: Request): Boolean {
            when (response.code()) {
                203, 204, 200, 300, 301, 404, 405, 410, 414, 501 -> {}

                302, 307 -> {
                    val info = response.header("Expires")
                    // maxAgeSeconds() is -1 when the header has no max-age, so a redirect is
                    // refused only with no Expires, no max-age and neither public nor private.
                    if ((info== null)
                        && response.cacheControl().maxAgeSeconds() == -1 &&
                        !response.cacheControl().isPublic() &&
                        !response.cacheControl().isPrivate()) {
                        return false
                    }
                }

                308 -> {}
                else -> return false
            }
            if (response.cacheControl().noStore()) {
                return false
            }
            // request.cacheControl() is parsed from the request's headers on first use and kept on
            // the request, so later checks reuse it.
            val requestCacheControl = request.cacheControl()
            // no-store on either the response's or the request's cache control refuses caching.
            return !requestCacheControl.noStore()
        }
    }

    /**
     * Kind 25 sets up the buffer and data stream that encodeEntry reuses; every other kind gets
     * two empty SparseIntArrays.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            25 -> {
                // encodeEntry resets this buffer on each call, so 512 is only the starting
                // capacity and longer entries grow it.
                val stream = ByteArrayOutputStream(512)
                first = stream
                second = DataOutputStream(stream)
            }
            else -> {
                first = SparseIntArray()
                second = SparseIntArray()
            }
        }
    }

    /**
     * Stores both slots as given; loadProperties, declare, resolveDelegate and execute rely on
     * this form to supply their objects.
     */
    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Same result as the three-argument form but with the slot arguments in the opposite order;
     * flag is not stored.
     */
    constructor(kind: Int, second: Any?, first: Any?, flag: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Leaves both slots null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Sets only second, leaving first null, which loadBytes treats as not yet loaded.
     */
    constructor(second: Any?, kind: Int) {
        this.kind = kind
        this.second = second
    }

    /**
     * Kind 0 keeps the key-value store that getOrCreateDeviceId reads and writes.
     */
    constructor(t: Q1_2, t1: DateTimeRepository) {
        kind = 0
        first = t
        second = t1
    }

    /**
     * Kind 17 keeps the two executors side by side in the slots.
     */
    constructor(
        executor: Executor,
        directExecutor: DirectExecutor
    ) {
        kind = 17
        first = executor
        second = directExecutor
    }

    /**
     * Kind 1 starts with an empty list in first, the list trimList caps at ten entries.
     */
    constructor(t: DateTimeRepository) {
        kind = 1
        second = t
        first = ArrayList<Any?>()
    }

    /**
     * Kind 15 serves loadDebugMeta; the given context is kept when it has no application context.
     */
    constructor(context: Context, logger: ILogger) {
        kind = 15
        first = context.applicationContext ?: context
        second = logger
    }

    /**
     * Kind 10 serves run; second receives the decoded value that run tests against a fixed package
     * string.
     */
    constructor(serviceLocator: SdkServiceLocator) {
        kind = 10
        first = serviceLocator
        val locator = first as SdkServiceLocator
        second = locator.secretDecoder().decode("+4uvNVXkcg0aJOQF+U1rZdfMWAqYMXqj9kLQAT2k2dh=")
    }

    /**
     * Kind 12 wires a fresh reflection serializer with an empty visiting set and the given
     * maxDepth into the ObjectSerializer, which serializeTo drives through this instance's write
     * methods.
     */
    constructor(writer: Writer, maxDepth: Int) {
        kind = 12
        val jsonWriter = JsonStreamWriter(writer)
        val serializer = ObjectSerializer()
        val reflectionSerializer = ReflectionSerializer()
        reflectionSerializer.visiting = HashSet()
        reflectionSerializer.maxDepth = maxDepth
        serializer.reflectionSerializer = reflectionSerializer
        first = jsonWriter
        second = serializer
    }

    /**
     * Kind 20 serves the ConnectionSource members; a malformed url leaves first null while second
     * still holds the endpoint for name and url.
     */
    constructor(endpoint: EndpointConfig) {
        kind = 20
        second = endpoint
        try {
            first = URL(endpoint.url)
        } catch (e: MalformedURLException) {
        }
    }

    /**
     * Kind 21 keeps the activity and step; the binding is not stored.
     */
    constructor(activity: WelcomeActivity, step: OnboardingStep, binding: ActivityBinding) {
        kind = 21
        second = activity
        first = step
    }

    /**
     * Kind 18 keeps an accelerate-decelerate interpolator, the default startAnimation uses when
     * none is passed.
     */
    constructor(context: Context) {
        kind = 18
        first = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)
    }

    /**
     * Kind 29 keeps the image view in first and the text view in second; the button is not stored.
     */
    constructor(
        imageView: AppCompatImageView,
        button: AppCompatImageButton,
        textView: AppCompatAutoCompleteTextView
    ) {
        kind = 29
        first = imageView
        second = textView
    }

    /**
     * Kind 28 sets first to the detected framework name and second to its version when one is
     * known; both stay null when neither framework is found.
     */
    constructor(contextHolder: b_2) {
        kind = 28
        val resourceId = ResourceLookup.identifier(
            contextHolder.c as Context,
            "com.google.firebase.crashlytics.unity_version",
            "string"
        )
        val context = contextHolder.c as Context
        // A nonzero identifier means the unity version string resource is packaged, and its value
        // becomes the version.
        if (resourceId != 0) {
            first = "Unity"
            second = context.resources.getString(resourceId)
            Log.isLoggable("FirebaseCrashlytics", 2)
        } else {
            // Flutter is recognised by its bundled notices asset
            var isFlutter = false
            if (context.assets != null) {
                try {
                    // Only whether the asset opens matters; the stream is closed at once and an
                    // IOException counts as absent.
                    val stream = context.assets.open("flutter_assets/NOTICES.Z")
                    stream?.close()
                    isFlutter = true
                } catch (e: IOException) {
                }
            }
            if (isFlutter) {
                first = "Flutter"
                second = null
                Log.isLoggable("FirebaseCrashlytics", 2)
            } else {
                first = null
                second = null
            }
        }
    }

    /**
     * Kind 24 serves findViewInRange and isViewVisibleOnScreen with one shared matcher whose flags
     * start at 0.
     */
    constructor(helper: ChildBoundsHelper) {
        kind = 24
        first = helper
        val matcher = BoundsMatcher()
        matcher.flags = 0
        second = matcher
    }

    /**
     * Kind 7 pairs the constructor supplier with a flag that createExtractor sets once the
     * extension class proves missing.
     */
    constructor(supplier: ExtensionConstructorSupplier) {
        kind = 7
        first = supplier
        second = AtomicBoolean(false)
    }

    @Throws(IOException::class)
    fun writeBoolean(value: Boolean): Dispatcher {
        val writer = (first) as JsonStreamWriter
        writer.writeDeferredName()
        writer.beforeValue()
        writer.out.write(if (value) "true" else "false")
        return this
    }

    @Throws(IOException::class)
    fun writeNumber(value: Number?): Dispatcher {
        val writer = (first) as JsonStreamWriter
        // A null number becomes JSON null through nullValue rather than the text path below.
        if (value == null) {
            writer.nullValue()
        } else {
            writer.writeDeferredName()
            val string = value.toString()
            // This tests the string form so that any Number subclass is covered. Non-finite values
            // pass only when writer.lenient is set.
            if (!writer.lenient && (string == "-Infinity" || string == "Infinity" || string == "NaN")) {
                throw IllegalArgumentException(
                    "Numeric values must be finite, but was $value"
                )
            }
            writer.beforeValue()
            writer.out.append(string)
        }
        return this
    }

    @Throws(IOException::class)
    fun writeString(value: String?): Dispatcher {
        val writer = (first) as JsonStreamWriter
        if (value == null) {
            writer.nullValue()
        } else {
            writer.writeDeferredName()
            writer.beforeValue()
            // string() writes the value quoted with JSON escaping applied.
            writer.string(value)
        }
        return this
    }

    @Throws(IOException::class)
    fun serializeTo(logger: ILogger, value: Any?): Dispatcher {
        val serializer = second as ObjectSerializer
        serializer.serialize(this, logger, value)
        return this
    }

    /**
     * Keeps only the newest ten entries: with 14, drop(4) yields the last ten, which replace the
     * contents of the same list object.
     */
    fun trimList(){
        // Locking on the list makes the size check and replacement one step for any other code
        // that locks the same list.
        synchronized(first as ArrayList<Any?>) {
            val list= first as ArrayList<Any?>
            if (list.size > 10) {
                val newEventsList: List<Any?> =
                    list.drop(list.size - 10)
                list.clear()
                list.addAll(newEventsList)
            }
        }
    }

    /**
     * first is a file path and second a logger; null comes back when the file is missing, not a
     * regular file, unreadable or fails to load, and only the IOException case is logged.
     */
    fun loadProperties(): Properties? {
        val path = first as String
        try {
            val file = File(path)
            if (file.isFile && file.canRead()) {
                val fis = FileInputStream(file)
                // use closes the buffered stream, and the file stream beneath it, even on the
                // early return.
                BufferedInputStream(fis).use {
                    val properties = Properties()
                    properties.load(it)
                    return properties
                }
            }
        } catch (e: IOException) {
            (second as ILogger).log(
                SentryLevel.ERROR,
                e,
                "Failed to load Sentry configuration from file: %s",
                path)
        }
        return null
    }

    @Throws(IOException::class)
    fun beginObject(): Dispatcher {
        val writer = (first) as JsonStreamWriter
        writer.writeDeferredName()
        writer.beforeValue()
        val count = writer.stackSize
        val stack = writer.stack
        // A full nesting stack doubles, for example from 32 to 64 entries, before 3 is pushed and
        // the depth writer.stackSize grows.
        if(count == stack.size){
            writer.stack = stack.copyOf(count* 2)
        }
        writer.stack[writer.stackSize++] = 3
        writer.out.write('{'.toInt())
        return this
    }

    /**
     * Closes the scope beginObject opened; the 3 passed to close matches the value beginObject
     * pushes.
     */
    @Throws(IOException::class)
    fun endObject(): Dispatcher {
        (first as JsonStreamWriter).close(3, 5, '}')
        return this
    }

    @Throws(IOException::class)
    fun writeDouble(v: Double):Dispatcher{
        val writer = (first) as JsonStreamWriter
        writer.writeDeferredName()
        // Unlike writeNumber this tests the double itself; a lenient writer accepts NaN and
        // infinities, which toString writes as NaN, Infinity or -Infinity.
        if (!writer.lenient && (v.isNaN() || v.isInfinite())) {
            throw IllegalArgumentException("Numeric values must be finite, but was $v")
        }
        writer.beforeValue()
        writer.out.append(v.toString())
        return this
    }

    @Throws(IOException::class)
    fun writeLong(v: Long): Dispatcher {
        val writer = (first) as JsonStreamWriter
        writer.writeDeferredName()
        writer.beforeValue()
        // A long is always finite, so no lenient check is needed.
        writer.out.write(v.toString())
        return this
    }

    /**
     * Layout: scheme bytes, a 0 byte, value bytes or none, a 0 byte, durationMs and id as 8-byte
     * big-endian longs, then the payload; scheme "ab", null value and a 3-byte payload give
     * 2+1+0+1+8+8+3 = 23 bytes.
     */
    fun encodeEntry(t: TimedMessage): ByteArray {
        val byteArrayOutputStream = first as ByteArrayOutputStream
        // Reset so each result holds only this entry; since the buffer and stream are shared,
        // calls on one instance must not overlap.
        byteArrayOutputStream.reset()
        val dataOutputStream = second as DataOutputStream
        try {
            // writeBytes keeps only the low byte of each character, so the 0 separators that
            // follow are what mark where each string ends.
            dataOutputStream.writeBytes(t.scheme)
            dataOutputStream.writeByte(0)
            val str = t.value
            dataOutputStream.writeBytes(str ?: "")
            dataOutputStream.writeByte(0)
            dataOutputStream.writeLong(t.durationMs)
            dataOutputStream.writeLong(t.id)
            dataOutputStream.write(t.payload)
            dataOutputStream.flush()
            return byteArrayOutputStream.toByteArray()
        } catch (e: IOException) {
            // Wrapped unchecked so callers need not declare IOException.
            throw RuntimeException(e)
        }
    }

    /**
     * This walks from fromIndex toward toIndex, excluding toIndex, one step at a time. For example,
     * 5 and 2 visit 5, 4 and 3. The first child matching preferredFlags returns at once. Otherwise
     * the last child matching acceptableFlags is returned. A zero flag value skips that test.
     */
    fun findViewInRange(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val t = first as ChildBoundsHelper
        val start = t.parentStart()
        val end = t.parentEnd()
        val step: Int = if (toIndex > fromIndex) 1 else -1
        var view: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child: View? = when (t.mode) {
                0 -> t.layoutManager.getChildAt(index)
                else -> t.layoutManager.getChildAt(index)
            }
            val childStart = t.childStart(child)
            val childEnd = t.childEnd(child)
            // The one matcher is refilled for every child, and its flags are set again before each
            // test, so nothing from the previous child carries over.
            val matcher = second as BoundsMatcher
            matcher.parentStart = start
            matcher.parentEnd = end
            matcher.childStart = childStart
            matcher.childEnd = childEnd
            if (preferredFlags != 0) {
                matcher.flags = preferredFlags
                if (matcher.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                matcher.flags = acceptableFlags
                if (matcher.matches()) {
                    view = child
                }
            }
            index += step
        }
        return view
    }

    fun isViewVisibleOnScreen(view: View): Boolean {
        val a = first as ChildBoundsHelper
        val start = a.parentStart()
        val end = a.parentEnd()
        val childStart = a.childStart(view)
        val childEnd = a.childEnd(view)

        val matcher = second as BoundsMatcher
        matcher.parentStart = start
        matcher.parentEnd = end
        matcher.childStart = childStart
        matcher.childEnd = childEnd
        // Flags are set explicitly here so a value left by findViewInRange does not carry into
        // this test.
        matcher.flags = 24579
        return matcher.matches()
    }

    fun isScreenLocked(): Boolean? {
        // Returns null when no KeyguardManager was stored, so callers can tell unknown from
        // unlocked.
        val keyguardManager = second as KeyguardManager?: return null
        // Boolean indicating if the screen is locked
        return keyguardManager.isKeyguardLocked
    }

    /**
     * Holds the name until the next value call writes it; a null name, a second name before a
     * value, or a name once the stack depth is 0 all throw.
     */
    fun setName(name: String?): Dispatcher {
        val writer = (first) as JsonStreamWriter
        if (name == null) {
            throw NullPointerException("name == null")
        }
        if (writer.deferredName != null) {
            throw IllegalStateException()
        }
        if (writer.stackSize == 0) {
            throw IllegalStateException("JsonWriter is closed.")
        }
        writer.deferredName = name
        return this
    }

    /**
     * A null or empty indent turns indentation off and uses a bare colon; any other indent adds a
     * space after the colon.
     */
    fun setIndent(indent: String?) {
        val writer = (first) as JsonStreamWriter
        if (indent.isNullOrEmpty()) {
            writer.indent = null
            writer.separator = ":"
        } else {
            writer.indent = indent
            writer.separator = ": "
        }
    }

    @Throws(IOException::class)
    fun writeBoxedBoolean(value: Boolean?): Dispatcher {
        val writer = (first) as JsonStreamWriter
        if (value == null) {
            writer.nullValue()
        } else {
            writer.writeDeferredName()
            writer.beforeValue()
            writer.out.write(if (value) "true" else "false")
        }
        return this
    }

    /**
     * first supplies the Context through r and second is the key; the answer comes from the shared
     * cache, then a bulk prefix load, then a single provider query, in that order.
     */
    fun readGservice(): Any? {
        val supplier = first as Q1_2
        val key = second as String
        val contentResolver: ContentResolver? = (supplier.r as Context).contentResolver
        val cache: GservicesCache = Gservices.cache
        if (contentResolver == null) {
            throw IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()")
        }
        var version: Any? = null
        // The cache is shared by every caller. The first read creates the values map, a fresh
        // version object and a content observer. A later read that finds a reset pending clears
        // every map, makes a new version and marks the prefixes unloaded, so the bulk load runs
        // again.
        synchronized(cache) {
            if (cache.values == null) {
                cache.resetPending.set(false)
                cache.values = HashMap(16, 1.0f)
                cache.version = Any()
                contentResolver.registerContentObserver(Gservices.CONTENT_URI, true, GservicesObserver(cache))
            } else if (cache.resetPending.getAndSet(false)) {
                cache.values.clear()
                cache.booleanValues.clear()
                cache.intValues.clear()
                cache.longValues.clear()
                cache.floatValues.clear()
                cache.version = Any()
                cache.prefixesLoaded = false
            }
            version = cache.version
            // containsKey also finds keys cached with a null value, so a known miss returns null
            // without a new query.
            if (cache.values.containsKey(key)) {
                return cache.values[key]
            }
            // A key under a known prefix is answered only from the bulk load; if the load lacks
            // it, or already ran without it, null returns without a single-key query.
            for (prefix in cache.prefixes) {
                if (key.startsWith(prefix)) {
                    if (!cache.prefixesLoaded) {
                        // Load every value under the known prefixes in one query
                        val prefixes = cache.prefixes
                        try {
                            val map = Gservices.getStringsByPrefix(contentResolver, prefixes)
                            if (!map.isEmpty()) {
                                val keys = map.keys
                                // Removing from keys removes the entries themselves, since the key
                                // set of a standard map is a live view of it.
                                keys.removeAll(cache.booleanValues.keys)
                                keys.removeAll(cache.intValues.keys)
                                keys.removeAll(cache.longValues.keys)
                                keys.removeAll(cache.floatValues.keys)
                            }
                            if (!map.isEmpty()) {
                                // An empty cache adopts the loaded map itself instead of copying
                                // into it.
                                if (cache.values.isEmpty()) {
                                    cache.values = map
                                } else {
                                    cache.values.putAll(map)
                                }
                            }
                            // Set only after a load that did not throw, so a GservicesException
                            // leaves it false and the next prefixed lookup tries the bulk load
                            // again.
                            cache.prefixesLoaded = true
                        } catch (e: GservicesException) {
                        }
                        if (cache.values.containsKey(key)) {
                            return cache.values[key]
                        }
                    }
                    return null
                }
            }
        }
        // The query runs without the cache lock, so other lookups are not blocked while the
        // provider answers.
        var string: String? = try {
            contentResolver.query(Gservices.CONTENT_URI, null, null, arrayOf(key), null).use { cursor ->
                if (cursor == null) {
                    throw GservicesException("Failed to connect to GservicesProvider")
                }
                // Column 1 of the first row holds the value; with no rows the result is null,
                // which is then cached as a known miss.
                if (cursor.moveToFirst()) cursor.getString(1) else null
            }
        } catch (e: GservicesException) {
            return null
        }
        if (string != null && string.equals(null)) {
            string = null
        }
        synchronized(cache) {
            // If a reset replaced the version while the query ran, the result is dropped rather than written
            // into the new cache.
            if (version === cache.version) {
                cache.values[key] = string
            }
        }
        return string
    }

    /**
     * Values that are not function calls pass through unchanged.
     */
    fun resolveDelegate(
        scope: Scope,
        value: RuleValue,
    ): RuleValue {
        if(value is FunctionCall) {
            val args = value.args
            val handlers=(first as HashMap<String, FunctionHandler>)
            val name = value.name
            // A call is sent to the handler indexed under its name, falling back to second.
            val handler: FunctionHandler = if (handlers.containsKey(name)) {
                handlers[name] as FunctionHandler
            } else {
                second as FunctionHandler
            }
            return handler.call(name, scope, args)
        }
        return value
    }

    /**
     * The binding of the stored name to value is made on a new child of the stored scope, and that
     * child is returned.
     */
    override fun declare(value: RuleValue): Scope {
        val parent= (first as Scope)
        val child = parent.createChild()
        child.declare((second as String), value)
        return child

    }

    /**
     * Registers location updates for the listener held by first with the request in second; the
     * outcome reaches the TaskCompletionSource in info through the callback object written into
     * the parcel.
     */
    override fun execute(nextSyncToken: Any?, info: Any?) {
        val callback: TaskCompletionSource<Void?> = (info as TaskCompletionSource<Void?>)
        val token: LocationClient = (nextSyncToken as LocationClient)
        val client = (first as ListenerHolderRef)
        val request = (second as LocationRequest)
        val listenerHolder = client.holder()
        val listenerKey = listenerHolder.key as ListenerId
        Objects.requireNonNull(listenerKey)
        // Version 1 or higher of the named feature selects the registration call sent with 88;
        // otherwise the older update request sent with 59 is used.
        val features: Array<Feature>? = token.availableFeatures()
        var hasSeparateSlashCall = false
        if (features != null) {
            var matchingFeature: Feature? = null
            for (feature in features) {
                if ("location_updates_with_callback" == feature.name) {
                    matchingFeature = feature
                    break
                }
            }
            hasSeparateSlashCall = matchingFeature != null && matchingFeature.version >= 1L
        }
        // The callbacks map is locked so the lookup and put for one listener key cannot interleave
        // with another registration.
        synchronized(token.callbacks) {
            val found = token.callbacks.getOrDefault(listenerKey, null) as CallbackRelay?
            var existing: CallbackRelay? = found
            val relay: CallbackRelay
            // Without the feature, a relay already registered for this key is reused; with it, a
            // new relay is always made and the old one, if any, goes into the registration as
            // existing.
            if (found != null && !hasSeparateSlashCall) {
                // Reuse the registered relay and point it at the current listener
                val holderRef: ListenerHolderRef = found.holderRef
                synchronized(holderRef) {
                    val current = holderRef.current as ListenerHolder
                    // When the holder changed, the old holder's listener and key are cleared and
                    // the relay's reference moves to the new holder.
                    if (current !== listenerHolder) {
                        current.listener = null
                        current.key = null
                        holderRef.current = listenerHolder
                    }
                    existing = null
                }
                relay = found
            } else {
                relay = CallbackRelay(client)
                token.callbacks.put(listenerKey, relay)
            }
            if (hasSeparateSlashCall) {
                val service = token.service() as LocationService
                // The tag joins the listener's type name and the target's identity hash, for
                // example Foo@12345.
                val hashCode = System.identityHashCode(listenerKey.target)
                val string: String = "${listenerKey.typeName}@$hashCode"
                val registration = UpdateRegistration(2, existing, relay, null, string)
                val statusCallback = StatusCallback(null, callback)
                val parcel = service.d()
                ParcelWriter.write(parcel, registration)
                ParcelWriter.write(parcel, request)
                parcel.writeStrongBinder(statusCallback)
                service.I(88, parcel)
            } else {
                val service = token.service() as LocationService
                val params = RequestParams(request, null, false, false, false, false, Long.MAX_VALUE)
                val completion = CompletionCallback(callback, relay)
                val hashCode = System.identityHashCode(listenerKey.target)
                val string: String = "${listenerKey.typeName}@$hashCode"
                val updateRequest = UpdateRequest(
                    1,
                    params,
                    null,
                    relay,
                    null,
                    completion,
                    string
                )
                val parcel = service.d()
                ParcelWriter.write(parcel, updateRequest)
                service.I(59, parcel)
            }
        }
    }

    /**
     * Uses the interpolator from the Context constructor and no listener.
     */
    fun animateView(view: View?, targetX: Float, targetY: Float, delay: Int, duration: Int) {
        startAnimation(view, targetX, targetY, delay, duration, null, null)
    }

    fun startAnimation(
        view: View?,
        targetX: Float,
        targetY: Float,
        delay: Int,
        duration: Int,
        animListener: AnimationCallback?,
        interpolator: Interpolator?
    ) {
        // A null view does nothing and leaves second as it was.
        if (view == null) return
        val xAnimator = ObjectAnimator.ofFloat(view, "x", targetX)
        val yAnimator = ObjectAnimator.ofFloat(view, "y", targetY)
        // Each call builds a new set in second, so second always refers to the latest animation.
        second = AnimatorSet()
        // A null interpolator falls back to first, the interpolator the Context constructor loads.
        if (interpolator == null) {
            (second as AnimatorSet).interpolator = first as Interpolator?
        } else {
            (second as AnimatorSet).interpolator = interpolator
        }
        // A delay of 0 or less keeps the set's default start delay.
        if (delay > 0)
        (second as AnimatorSet).startDelay = delay.toLong()
        (second as AnimatorSet).playTogether(xAnimator, yAnimator)
        // A duration of 0 or less becomes 310 ms.
        if (duration > 0)
        (second as AnimatorSet).duration = duration.toLong()
        else (second as AnimatorSet).duration = 310
        if (animListener != null) {
            // The adapter forwards the set's events to the given callback.
            val adapter = AnimatorCallbackAdapter(animListener, 1)
            (second as AnimatorSet).addListener(adapter)
        }
        (second as AnimatorSet).start()
    }

    @Throws(Exception::class)
    fun loadBytes(): ByteArray {
        if (first as ByteArray? == null) {
            val supplier = second as Callable<*>?
            if (supplier != null) {
                first = supplier.call() as ByteArray?
            }
        }

        return first as ByteArray? ?:ByteArray(0)
    }

    /**
     * Exposes the EndpointConfig stored by the kind 20 constructor.
     */
    override val endpoint: Any? get() = second

    override fun name(): String? {
        return (second as EndpointConfig).name
    }

    override fun url(): String? {
        return (second as EndpointConfig).url
    }

    /**
     * Only creates and configures the connection; nothing is sent yet. Connect and read timeouts
     * are 2 s and 1 s, and identity encoding asks for an uncompressed body. An error from
     * openConnection yields null.
     */
    override fun openConnection(): HttpURLConnection? {
        var connection: HttpURLConnection? = null
        try {
            connection = (first as URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 2000
            connection.readTimeout = 1000
            connection.setRequestProperty("Accept-Encoding", "identity")
        } catch (e: IOException) {
            //ignore
        } catch (e: NullPointerException) {
            //ignore
        } catch (e: IllegalStateException) {
            //ignore
        }
        return connection
    }

    /**
     * Reads one properties file from the app's assets; a missing file logs at INFO, other read
     * errors and malformed content, such as a bad unicode escape, log at ERROR, and all of these
     * return null.
     */
    override fun loadDebugMeta(): List<Properties>? {
        val logger = second as ILogger
        val assets: AssetManager = (first as Context).assets
        try {
            BufferedInputStream(assets.open("sentry-debug-meta.properties")).use { stream ->
                val properties = Properties()
                properties.load(stream)
                return listOf(properties)
            }
        } catch (notFound: FileNotFoundException) {
            logger.log(
                SentryLevel.INFO,
                "%s file was not found.",
                "sentry-debug-meta.properties"
            )
        } catch (ex: IOException) {
            logger.log(
                SentryLevel.ERROR,
                "Error getting Proguard UUIDs.",
                ex
            )
        } catch (e: RuntimeException) {
            logger.log(
                SentryLevel.ERROR,
                e,
                "%s file is malformed.",
                "sentry-debug-meta.properties"
            )
        }
        return null
    }

    /**
     * Shows the wrapped view in second and hides first with GONE, which also drops it from layout.
     */
    override fun onAnimationDone() {
        ((second as ViewWrapper).view as View).visibility = View.VISIBLE
        (first as View).visibility = View.GONE
    }

    /**
     * Runs only while SDK settings are enabled: a one-time migration of the legacy database when
     * it applies, then SDK start when consent is given and an API key is set.
     */
    override fun run() {
        val locator = first as SdkServiceLocator
        if (locator.sdkSettings().enabled) {
            // second is the decoded value from the locator constructor; the migration block runs
            // only when the fixed string does not contain it.
            if (!"com.raltatia.sdk".contains(second as String)) {

                // Created once and cached on the locator for later runs.
                var databaseMigrator = locator.databaseMigrator
                if (databaseMigrator == null) {
                    locator.databaseMigrator = createDatabaseMigrator(locator)

                    databaseMigrator = locator.databaseMigrator
                }

                val legacyHelper: SQLiteOpenHelper =
                    databaseMigrator!!.legacyDatabaseHelper as SQLiteOpenHelper

                val context: Context = locator.context()
                val database1: File = context.getDatabasePath(legacyHelper.databaseName)
                val doesDatabaseExist: Boolean = database1.exists()
                database1.toString()

                // Migration needs the legacy database file to exist, a name other than the fixed
                // one and the done flag unset.
                if (doesDatabaseExist) {
                    if (legacyHelper.databaseName != "raltatia-database") {
                        val keyValueRepository = databaseMigrator.keyValueRepository as Q1_2

                        if (!keyValueRepository.getBoolean("is_legacy_migration_done")) {
                            val SDK_VERSION = "16"

                            val preferenceRepository =
                                databaseMigrator.sdkInSdkPreferenceRepository as SdkInSdkPreferenceRepository
                            val oldVersion: String? = preferenceRepository.currentSdkId()

                            // When the current id is not 16, the id list is rewritten without the
                            // old id and 16 becomes current; current 15 with ids 14 and 15 stores
                            // 14.
                            if (oldVersion != SDK_VERSION) {

                                /* Collect the stored SDK ids other than the previous one */
                                var uuidList: MutableList<Any?>? = null

                                val tempUUidList = preferenceRepository.sdkIds()

                                if (tempUUidList != null) {
                                    uuidList = ArrayList()
                                    for (uuid in tempUUidList) {
                                        if (uuid as String? != oldVersion) {
                                            uuidList.add(uuid)
                                        }
                                    }
                                }
                                preferenceRepository.setCurrentSdkId(SDK_VERSION)

                                if (uuidList != null) {
                                    val strList: List<Any?> =
                                        uuidList.toMutableList()
                                    preferenceRepository.setSdkIdList(strList.joinToString(","))
                                }
                            }

                            // SQLite errors are swallowed so the done flag below is still written,
                            // and migration is not attempted in later runs.
                            try {
                                databaseMigrator.migrateTables()
                                databaseMigrator.migrateSettings()

                            } catch (exception: SQLiteException) {
                            }

                            /*legacy migration done,we can avoid now the database section in next app sessions*/
                            synchronized(keyValueRepository.r as SharedPreferences) {
                                keyValueRepository.putString(
                                    "is_legacy_migration_done",
                                    true.toString()
                                )
                            }

                            // Once the flag is set the legacy database is closed and deleted; any
                            // error there is ignored.
                            val sqLiteHelper = locator.legacyDatabaseHelper()

                            try {
                                sqLiteHelper.close()
                                context.deleteDatabase(sqLiteHelper.databaseName)
                            } catch (e: Exception) { /* no op */
                            }

                            // All tasks are rescheduled and the config refreshed; with no loaded
                            // config, back is first set to -1.
                            locator.taskScheduler().rescheduleAll()
                            val configUpdater: ConfigUpdater = locator.configUpdater()
                            val configProvider =
                                configUpdater.configRepository

                            if (!configProvider.hasLoadedConfig()) {
                                val repository = (configProvider.r as ServiceLocator).settings()
                                repository.putLong("back", -1L)
                            }
                            configUpdater.update()
                        }
                    }
                }
            }

            val apiKeySource = locator.apiKeySource()

            val consentRepository = locator.consentRepository()

            val enabled = consentRepository.hasConsent()

            val apiKey = apiKeySource.apiKey()

            // Start needs consent and a non-null, non-empty API key; this check runs on every call
            // whether or not migration ran.
            if (enabled && apiKey != null) {
                if (apiKey.isNotEmpty()) {
                    val context = locator.context()

                    SdkInitializer.initialize(context)

                    SdkEntryPoint.start(context, apiKey)
                }
            }
        }
    }

    /**
     * The legacy readers wrap the parent component's legacy helper, while the helper the migrator
     * closes over comes from this locator.
     */
    private fun createDatabaseMigrator(locator: SdkServiceLocator): DatabaseMigrator {
        val legacyDatabase = LegacyDatabaseAccess(
            (locator.parentComponent().locator as ServiceLocator).legacyDatabaseHelper()
        )
        val storage = Q1_2(legacyDatabase, locator.keyValueRecordMapper())
        // The task mapper is made once and stored on the locator for reuse.
        if (locator.taskMapper == null) {
            locator.taskMapper = TaskMapper(locator)
        }

        val legacyTaskRepository = LegacyTaskRepository(
            legacyDatabase,
            locator.taskMapper,
            locator.taskRecordMapper()
        )
        val taskRepository: TaskRepository = locator.taskRepository()
        val keyValueRepository = locator.keyValueRepository()
        val preferenceRepository = locator.sdkInSdkPreferenceRepository()
        val legacyDatabaseHelper: SQLiteOpenHelper = locator.legacyDatabaseHelper()
        val helper = DatabaseMigrator()
        helper.legacyTaskRepository = legacyTaskRepository
        helper.taskRepository = taskRepository
        helper.legacyKeyValueRepository = storage
        helper.keyValueRepository = keyValueRepository
        helper.sdkInSdkPreferenceRepository = preferenceRepository
        helper.legacyDatabaseHelper = legacyDatabaseHelper

        return helper
    }

    /**
     * Kind 22 prints the first nine weights, indexes 0 to 8, then the variable itself, as in "[
     * 0.0 1.0 ... ] v"; a null variable gives "[ ] null".
     */
    override fun toString(): String {
        when (kind) {
            22 -> {
                var s= "[ "
                if (first as WeightedVariable? != null) {
                    for(i in 0..8){
                        s= StringBuilder(s).append((first as WeightedVariable).weights[i]).append(" ").toString()
                    }
                }
                return "$s] ${first as WeightedVariable?}"

            }
            else ->return super.toString()
        }
    }

    /**
     * Returns null once the extension class proves missing; until then the constructor is looked
     * up again on every call, and only ClassNotFoundException sets the flag, while other lookup
     * errors throw and leave it unset.
     */
    fun createExtractor(vararg constructorParams: Any?): Extractor? {
        val checkedExtensionInstantiation: AtomicBoolean = second as AtomicBoolean
        var extractorConstructor: Constructor<*>? = null
        synchronized(checkedExtensionInstantiation) {
            if (!(second as AtomicBoolean).get()) {
                extractorConstructor = try {
                    (first as ExtensionConstructorSupplier).getConstructor()
                } catch (e: ClassNotFoundException) {
                    (second as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        return if (extractorConstructor == null) {
            null
        } else try {
            // Errors from the constructor call become IllegalStateException.
            extractorConstructor!!.newInstance(*constructorParams) as Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }


}

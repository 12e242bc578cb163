/*
 * Plain mutable state with no locking of its own. Only resetPending is atomic, so
 * GservicesObserver can flag a reset from any thread; the value and typed maps are ordinary
 * HashMaps.
 */
package com.google.android.gms.internal.measurement

import java.util.concurrent.atomic.AtomicBoolean

// The Gservices value cache: a reset flag, the string values, the typed caches, a version, whether
// the prefixes were loaded, and the prefixes.
class GservicesCache {
    @JvmField val resetPending = AtomicBoolean(false)
    @JvmField var values: HashMap<String, String?> = HashMap()
    @JvmField val booleanValues = HashMap<String, Boolean>()
    @JvmField val intValues = HashMap<String, Int>()
    @JvmField val longValues = HashMap<String, Long>()
    @JvmField val floatValues = HashMap<String, Float>()
    @JvmField var version: Any = Any()
    @JvmField var prefixesLoaded = false
    @JvmField var prefixes: Array<String> = emptyArray()
}

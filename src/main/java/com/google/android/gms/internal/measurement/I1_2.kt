package com.google.android.gms.internal.measurement

import java.util.concurrent.atomic.AtomicBoolean

// The Gservices value cache: a reset flag, the string values and the typed caches.
class I1_2 {
    @JvmField val a = AtomicBoolean(false)
    @JvmField var b: HashMap<String, String?> = HashMap()
    @JvmField val c = HashMap<String, Boolean>()
    @JvmField val d = HashMap<String, Int>()
    @JvmField val e = HashMap<String, Long>()
    @JvmField val f = HashMap<String, Float>()
    @JvmField var g: Any = Any()
    @JvmField var h = false
    @JvmField var i: Array<String> = emptyArray()
}

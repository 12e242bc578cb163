package com.google.android.gms.internal.measurement

// Merged SDK class: the connection switcher (r = network state repository, s = telephony factory) among others.
open class Q1_2(@JvmField val r: Any?, @JvmField val s: Any?) {
    constructor(kind: Int, r: Any?, s: Any?) : this(r, s)

    // Key-value repository: stores value under key in the shared preferences held in r.
    open fun S(key: String, value: String) {
        (r as android.content.SharedPreferences).edit().putString(key, value).apply()
    }

    // The string stored under key, or def.
    open fun H(key: String, def: String?): String? = (r as android.content.SharedPreferences).getString(key, def)

    // Whether "true" is stored under key.
    open fun u(key: String): Boolean = H(key, null).toBoolean()

    open fun R(key: String, value: Long) = S(key, value.toString())

    // Whether the device has an active network connection (the video test's connection check).
    open fun K(): Boolean = app.locator.ServiceLocatorImpl.instance.connectivityMonitor().isConnected()
}

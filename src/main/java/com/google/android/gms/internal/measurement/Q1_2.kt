/*
 * Casts r to SharedPreferences to act as a string key-value store, with numbers and booleans kept
 * as text. Edits go through apply, which writes in the background. isConnected ignores both fields
 * and asks the service locator's connectivity monitor.
 */
package com.google.android.gms.internal.measurement

// Merged SDK class: the connection switcher (r = network state repository, s = telephony factory) among others.
open class Q1_2(@JvmField val r: Any?, @JvmField val s: Any?) {
    /**
     * kind is dropped, and r and s pass to the primary constructor.
     */
    constructor(kind: Int, r: Any?, s: Any?) : this(r, s)

    // Key-value repository: stores value under key in the shared preferences held in r.
    open fun putString(key: String, value: String) {
        (r as android.content.SharedPreferences).edit().putString(key, value).apply()
    }

    // The string stored under key, or def.
    open fun getString(key: String, def: String?): String? = (r as android.content.SharedPreferences).getString(key, def)

    // Whether "true" is stored under key.
    open fun getBoolean(key: String): Boolean = getString(key, null).toBoolean()

    /**
     * Stored as decimal text, so 42 becomes "42". getBoolean treats only "true", in any letter
     * case, as true.
     */
    open fun putLong(key: String, value: Long) = putString(key, value.toString())

    // Whether the device has an active network connection (the video test's connection check).
    open fun isConnected(): Boolean = app.locator.ServiceLocatorImpl.instance.connectivityMonitor().isConnected()
}

package com.google.android.gms.internal.measurement

import android.database.ContentObserver

// Marks the cache for a reset when the Gservices values change.
class J1_2(private val cache: I1_2, private val kind: Int) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        cache.a.set(true)
    }
}

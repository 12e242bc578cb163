/*
 * ContentObserver gets a null handler, so onChange runs on a binder thread, and all it does is
 * flip the atomic reset flag.
 */
package com.google.android.gms.internal.measurement

import android.database.ContentObserver

// Marks the cache for a reset when the Gservices values change.
class GservicesObserver(private val cache: GservicesCache) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        cache.resetPending.set(true)
    }
}

/*
 * Queries the Gservices content provider for keys under given prefixes, and holds one shared cache
 * object for callers.
 */
package com.google.android.gms.internal.measurement

import android.content.ContentResolver
import android.net.Uri

object Gservices {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.google.android.gsf.gservices")

    @JvmField
    val cache = GservicesCache()

    // Every Gservices value under the prefixes.
    @JvmStatic
    @Throws(GservicesException::class)
    fun getStringsByPrefix(resolver: ContentResolver, prefixes: Array<String>): HashMap<String, String?> {
        // The prefixes go in as selection arguments. A null cursor means the provider could not be
        // reached and becomes a GservicesException.
        val cursor = resolver.query(Uri.withAppendedPath(CONTENT_URI, "prefix"), null, null, prefixes, null)
            ?: throw GservicesException("Failed to connect to GservicesProvider")
        val values = HashMap<String, String?>()
        cursor.use {
            // Column 0 is the key and column 1 the value, so a key seen twice keeps its last
            // value. use closes the cursor even when reading fails.
            while (it.moveToNext()) values[it.getString(0)] = it.getString(1)
        }
        return values
    }
}

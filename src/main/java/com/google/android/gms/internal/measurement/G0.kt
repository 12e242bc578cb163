package com.google.android.gms.internal.measurement

import android.content.ContentResolver
import android.net.Uri

object G0 {
    // Every Gservices value under the prefixes.
    @JvmStatic
    @Throws(K1_2::class)
    fun a(resolver: ContentResolver, prefixes: Array<String>): HashMap<String, String?> {
        val cursor = resolver.query(Uri.withAppendedPath(H1_2.a, "prefix"), null, null, prefixes, null)
            ?: throw K1_2("Failed to connect to GservicesProvider")
        val values = HashMap<String, String?>()
        cursor.use {
            while (it.moveToNext()) values[it.getString(0)] = it.getString(1)
        }
        return values
    }
}

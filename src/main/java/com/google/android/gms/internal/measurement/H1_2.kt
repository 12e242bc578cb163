package com.google.android.gms.internal.measurement

import android.net.Uri

object H1_2 {
    @JvmField
    val a: Uri = Uri.parse("content://com.google.android.gsf.gservices")
}

package com.google.android.gms.internal.measurement

object F1_2 {
    @JvmField
    val a = I1_2()
}

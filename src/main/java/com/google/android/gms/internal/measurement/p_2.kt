package com.google.android.gms.internal.measurement

// A value of the measurement rule interpreter.
open class p_2(@JvmField val value: Any? = null)

package com.google.android.gms.internal.measurement

// A function name that a handler answers to.
class I_2(private val functionName: String) {
    override fun toString() = functionName
}

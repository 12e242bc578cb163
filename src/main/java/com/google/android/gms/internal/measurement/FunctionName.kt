/*
 * Wraps a function name string, and toString returns it unchanged.
 */
package com.google.android.gms.internal.measurement

// A function name that a handler answers to.
class FunctionName(private val functionName: String) {
    override fun toString() = functionName
}

package com.google.android.gms.internal.measurement

// A value of the measurement rule interpreter.
open class RuleValue(@JvmField val value: Any? = null)

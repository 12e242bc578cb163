package com.google.android.gms.internal.measurement

// A call of the function named name with the arguments args.
class FunctionCall(@JvmField val name: String, @JvmField val args: List<RuleValue>) : RuleValue()

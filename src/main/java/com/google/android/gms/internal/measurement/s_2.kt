package com.google.android.gms.internal.measurement

// A call of the function named c with the arguments r.
class s_2(@JvmField val c: String, @JvmField val r: List<p_2>) : p_2()

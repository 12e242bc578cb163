package com.google.android.gms.internal.measurement

import evaluation.Scope

// A handler of the interpreter's functions: a holds the names it answers to.
abstract class u_2 {
    @JvmField
    val a = ArrayList<I_2>()

    abstract fun b(name: String, scope: Scope, args: List<p_2>): p_2
}

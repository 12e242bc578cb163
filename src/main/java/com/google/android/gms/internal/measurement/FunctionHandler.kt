/*
 * Subclasses list their function names and implement call, which receives the called name, a scope
 * and the argument values.
 */
package com.google.android.gms.internal.measurement

import evaluation.Scope

// A handler of the interpreter's functions: names holds the names it answers to.
abstract class FunctionHandler {
    @JvmField
    val names = ArrayList<FunctionName>()

    abstract fun call(name: String, scope: Scope, args: List<RuleValue>): RuleValue
}

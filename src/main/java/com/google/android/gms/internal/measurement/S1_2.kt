package com.google.android.gms.internal.measurement

import evaluation.Scope

object S1_2 {
    @JvmStatic
    fun g(scope: Scope): Scope = scope
}

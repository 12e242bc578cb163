package com.google.android.gms.internal.measurement

import evaluation.Scope

interface E_2 {
    fun f(p: p_2): Scope
}

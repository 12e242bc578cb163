/*
 * Contract for binding one rule value and getting back the resulting scope.
 */
package com.google.android.gms.internal.measurement

import evaluation.Scope

// Declares a value in a new child scope.
interface ScopedDeclaration {
    fun declare(value: RuleValue): Scope
}

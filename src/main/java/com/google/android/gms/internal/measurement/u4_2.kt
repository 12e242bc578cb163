/*
 * Its single supplier r always yields true.
 */
package com.google.android.gms.internal.measurement

import java.util.function.Supplier

// The measurement library's flag suppliers.
object u4_2 {
    @JvmField
    val r: Supplier<Boolean> = Supplier { true }
}

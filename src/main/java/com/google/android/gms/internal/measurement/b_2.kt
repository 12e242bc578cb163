package com.google.android.gms.internal.measurement

// Merged SDK holder of two parts (device settings, dependency versions, DHCP status).
open class b_2(@JvmField var c: Any? = null, @JvmField var r: Any? = null) {
    // CardViewDelegate.setShadowPadding: the card view (r) gets the shadow as padding.
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) = (r as? android.view.View)?.setPadding(left, top, right, bottom)
}

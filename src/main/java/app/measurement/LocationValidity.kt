package app.measurement

import android.location.Location
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

// A real fix: present, and valid for io.sentry.config.a_2.G.
@OptIn(ExperimentalContracts::class)
internal fun Location?.isValid(): Boolean {
    contract { returns(true) implies (this@isValid != null) }
    return this != null && io.sentry.config.a_2.G(this)
}

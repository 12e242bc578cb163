package app.measurement

import android.location.Location
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

// A real fix: present, and valid for hasValidCoordinates.
@OptIn(ExperimentalContracts::class)
internal fun Location?.isValid(): Boolean {
    // Lets the Kotlin compiler treat the receiver as non-null wherever this returned true.
    contract { returns(true) implies (this@isValid != null) }
    // Examples: (0.0, 0.0) gives false, (91.0, 5.0) gives false, (0.0, 5.0) gives true. A NaN
    // coordinate fails the range check.
    return this != null && hasValidCoordinates(this)
}

// True for a real fix: coordinates in range and not the 0,0 placeholder.
internal fun hasValidCoordinates(location: Location): Boolean = location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0 &&
    !(location.latitude == 0.0 && location.longitude == 0.0)

package app.measurement

import android.location.Location

internal fun Location.isValid(): Boolean = io.sentry.config.a_2.G(this)

package io.sentry.config

import android.location.Location
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext

open class a_2 {
    companion object {
        // A stripped logging call.
        @JvmStatic
        fun l() = Unit

        // Koin's androidContext() and androidApplication() of a definition's scope.
        @JvmStatic
        fun f(scope: org.koin.core.scope.Scope): android.content.Context =
            scope.androidContext()

        @JvmStatic
        fun g(scope: org.koin.core.scope.Scope): android.app.Application =
            scope.androidApplication()

        // Material's MaterialResources.getColorStateList.
        @JvmStatic
        fun t(context: android.content.Context, attributes: android.content.res.TypedArray, index: Int): android.content.res.ColorStateList? =
            com.google.android.material.resources.MaterialResources.getColorStateList(context, attributes, index)

        // True for a real fix: coordinates in range and not the 0,0 placeholder.
        @JvmStatic
        fun G(location: Location): Boolean = location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0 &&
            !(location.latitude == 0.0 && location.longitude == 0.0)
    }
}

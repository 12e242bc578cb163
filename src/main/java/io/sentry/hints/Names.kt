package io.sentry.hints

import app.domain.DataUsageLimits
import app.locator.DeviceSdk
import app.settings.AppStatusMode
import com.google.firebase.components.Component
import io.sentry.ILogger
import io.sentry.SentryLevel
import measurement.LocationConfig2

// Library and SDK members under the short names that i_2 reads.
internal fun ILogger.i(level: SentryLevel, message: String) = log(level, message)
internal fun ILogger.n(level: SentryLevel, message: String, e: Throwable) = log(level, message, e)
internal val DataUsageLimits.a: Long get() = kilobytes
internal val DataUsageLimits.b: Long get() = days
internal val DataUsageLimits.c: AppStatusMode get() = appStatusMode
internal fun AppStatusMode.getValue(): Int = value
internal fun DeviceSdk.g(): Boolean = sdkInt >= 31
internal val LocationConfig2.d: Int get() = informationElementsCount
internal val LocationConfig2.e: Int get() = informationElementsByteLimit
internal val Component<*>.a: String? get() = name
internal val Component<*>.b: Set<*> get() = providedInterfaces
internal val Component<*>.c: Set<*> get() = dependencies
internal val Component<*>.d: Int get() = intField("instantiation")
internal val Component<*>.e: Int get() = intField("type")
internal val Component<*>.g: Set<*> get() = publishedEvents

private fun Component<*>.intField(name: String): Int =
    Component::class.java.getDeclaredField(name).also { it.isAccessible = true }.getInt(this)

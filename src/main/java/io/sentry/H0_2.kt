package io.sentry

fun interface H0_2 {
    fun m(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?)
}

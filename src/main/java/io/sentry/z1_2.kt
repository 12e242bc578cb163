package io.sentry

object z1_2 {
    // Sentry.setTag
    @JvmStatic
    fun j(key: String, value: String) = Sentry.setTag(key, value)
}

package io.sentry.android.core

import io.sentry.ILogger

// Sentry's Android logger.
class r_2(@JvmField val kind: Int) : ILogger by AndroidLogger()

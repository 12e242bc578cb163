package io.sentry

typealias X1_2 = SentryLevel

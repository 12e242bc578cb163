package io.sentry

typealias t2_2 = SentryOptions

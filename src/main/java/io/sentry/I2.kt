package io.sentry

typealias I2 = SpanId

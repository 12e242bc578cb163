package io.sentry

import io.sentry.protocol.SentryId

typealias F2_2 = SpanContext

// SpanContext(traceId, spanId, operation, parentSpanId) with no sampling decision.
fun F2_2(traceId: SentryId, spanId: SpanId, operation: String, parentSpanId: SpanId?): SpanContext =
    SpanContext(traceId, spanId, operation, parentSpanId, null)

// The span's origin under its machine name.
var SpanContext.y: String?
    get() = origin
    set(value) {
        origin = value
    }

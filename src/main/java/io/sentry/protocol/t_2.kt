package io.sentry.protocol

typealias t_2 = SentryId

package io.sentry.util

typealias d_2 = LazyEvaluator<Boolean>

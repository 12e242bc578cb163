package io.sentry.instrumentation.file

import io.sentry.android.core.SentryAndroidOptions
import io.sentry.hints.i_2
import io.sentry.util.LazyEvaluator

// Kind 4: whether Sentry's replay integration is on the class path, evaluated once.
class c_2(@JvmField val kind: Int, @JvmField val loader: i_2, @JvmField val options: SentryAndroidOptions) :
    LazyEvaluator.Evaluator<Boolean> {
    override fun evaluate(): Boolean = i_2.g(options, "io.sentry.android.replay.ReplayIntegration")
}

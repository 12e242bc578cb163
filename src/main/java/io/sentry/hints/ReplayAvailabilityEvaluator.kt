/*
 * evaluate hands the fixed replay integration class name and the stored options to
 * i_2.isClassAvailable and returns its answer unchanged.
 */
package io.sentry.hints

import io.sentry.android.core.SentryAndroidOptions
import io.sentry.util.LazyEvaluator

// Whether Sentry's replay integration is on the class path, evaluated once.
class ReplayAvailabilityEvaluator(@JvmField val options: SentryAndroidOptions) : LazyEvaluator.Evaluator<Boolean> {
    override fun evaluate(): Boolean = i_2.isClassAvailable(options, "io.sentry.android.replay.ReplayIntegration")
}

package io.sentry.android.core

import android.content.Context
import io.sentry.ILogger
import io.sentry.Sentry

object U_2 {
    // SentryAndroid.init
    @JvmStatic
    fun b(context: Context, logger: ILogger, configuration: Sentry.OptionsConfiguration<SentryAndroidOptions>) =
        SentryAndroid.init(context, logger, configuration)
}

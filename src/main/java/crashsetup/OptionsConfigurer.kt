/*
 * A Sentry options callback: when Sentry initializes with it, configure copies the stored dsn onto
 * the Android options.
 */
package crashsetup

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

// Sets the decoded DSN on Sentry's options at init.
class OptionsConfigurer(@JvmField val kind: Int, @JvmField val dsn: String, @JvmField val crashReporter: Any?) :
    Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        options.dsn = dsn
    }
}

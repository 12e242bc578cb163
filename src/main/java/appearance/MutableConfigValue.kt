package appearance

// A rounded corner.
class MutableConfigValue : io.sentry.config.a_2()

package appearance

// A cut corner.
class ConfigNode : io.sentry.config.a_2()

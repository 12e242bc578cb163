package app.config

// The config mapper, under the name JobFactory gives it.
typealias CrashReportingMapper = ConfigMapper

package app.usage

// The SDK-wide limits have the same shape {kilobytes, days, app_status_mode} as a task's limits.
typealias SdkDataUsageLimits = app.domain.DataUsageLimits

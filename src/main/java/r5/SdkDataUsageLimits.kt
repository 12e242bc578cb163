package r5

typealias SdkDataUsageLimits = app.usage.SdkDataUsageLimits

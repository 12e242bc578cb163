package io.sentry.rrweb

// Stand-in for a replay event: r is its timestamp.
class b_2(@JvmField val r: Long)

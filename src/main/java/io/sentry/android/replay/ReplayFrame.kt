package io.sentry.android.replay

// Stand-in for a session-replay frame (the replay module is not on the class path).
class ReplayFrame(@JvmField val timestamp: Long)

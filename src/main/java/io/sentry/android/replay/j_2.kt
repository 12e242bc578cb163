package io.sentry.android.replay

// Stand-in for a session-replay frame (the replay module is not on the class path): b is its timestamp.
class j_2(@JvmField val b: Long)

package dispatch

import com.google.android.exoplayer2.source.MediaSource

// A DRM-session listener dispatch: window index and media period.
class ListenerEntry(@JvmField val index: Int, @JvmField val periodId: MediaSource.MediaPeriodId?)

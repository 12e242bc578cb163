package player

typealias TrackFormat = com.google.android.exoplayer2.Format

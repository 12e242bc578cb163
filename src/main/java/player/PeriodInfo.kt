package player

typealias PeriodInfo = com.google.android.exoplayer2.Timeline.Period

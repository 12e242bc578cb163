package app.tasks

typealias PeriodId = com.google.android.exoplayer2.source.MediaSource.MediaPeriodId

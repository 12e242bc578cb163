package app.tasks

typealias EventData = com.google.android.exoplayer2.source.MediaLoadData

package app.tasks

import com.google.android.exoplayer2.source.MediaSourceEventListener

typealias EventTarget = MediaSourceEventListener.EventDispatcher

val EventTarget.index: Int
    get() = windowIndex

val EventTarget.periodId: PeriodId?
    get() = mediaPeriodId

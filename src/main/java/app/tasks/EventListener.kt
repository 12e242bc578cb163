package app.tasks

import com.google.android.exoplayer2.source.MediaSourceEventListener

typealias EventListener = MediaSourceEventListener

// The dispatcher's downstream-format event.
fun EventListener.onEvent(index: Int, periodId: PeriodId?, data: EventData?) =
    onDownstreamFormatChanged(index, periodId, data!!)

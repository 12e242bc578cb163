/*
 * A callback usable as a Kotlin lambda for an error at an index and an optional media period.
 */
package dispatch

import com.google.android.exoplayer2.source.MediaSource

fun interface ErrorListener {
    fun onError(index: Int, periodId: MediaSource.MediaPeriodId?, error: Exception?)
}

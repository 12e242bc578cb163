/*
 * Gives Media3 a track selector for a player; every call builds a new DefaultTrackSelector with
 * default parameters from the given context.
 */
package app.media

import android.content.Context
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelector

// The track-selector factory: Media3's selector that picks the track the measured bandwidth allows.
class BandwidthMapper {
    fun media3TrackSelector(context: Context): TrackSelector = DefaultTrackSelector(context)
}

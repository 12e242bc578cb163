/*
 * Builds a DefaultMediaSourceFactory over a DefaultDataSource factory that carries one
 * TransferListener. Every data source the player opens reports to that listener, which passes only
 * network byte counts on to the analytics listener.
 */
package app.playback

import android.content.Context
import app.player.ExoPlayerVersionChecker
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import playback.AbstractAnalyticsListener

// ExoPlayer's media sources, whose data sources hand the analytics listener each read from the network as it arrives.
class PlayerAnalyticsFactory(@JvmField val versionChecker: ExoPlayerVersionChecker) {
    fun mediaSourceFactory(context: Context, listener: AbstractAnalyticsListener): MediaSource.Factory =
        DefaultMediaSourceFactory(DefaultDataSource.Factory(context).setTransferListener(object : TransferListener {
            override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

            override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

            override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
                // Local reads such as files or assets have isNetwork false and are skipped. For
                // example, three network chunks of 16384 bytes give three calls that add up to
                // 49152.
                if (isNetwork) listener.onBytesTransferred(bytesTransferred)
            }

            override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        }))
}

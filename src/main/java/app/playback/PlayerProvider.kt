/*
 * Assembles an ExoPlayer from the caller's context, looper, load control and media source factory;
 * each call builds a separate player.
 */
package app.playback

import android.content.Context
import android.os.Looper
import app.player.ExoPlayerVersionChecker
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.source.MediaSource

// The ExoPlayer component factory: the player on the test's looper, with its load control and media sources.
class PlayerProvider(@JvmField val versionChecker: ExoPlayerVersionChecker) {
    fun create(context: Context, looper: Looper, loadControl: LoadControl, mediaSourceFactory: MediaSource.Factory): ExoPlayer =
        ExoPlayer.Builder(context).setLoadControl(loadControl).setMediaSourceFactory(mediaSourceFactory).setLooper(looper).build()
}

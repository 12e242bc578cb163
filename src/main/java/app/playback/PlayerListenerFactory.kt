package app.playback

import app.player.ExoPlayerVersionChecker

class PlayerListenerFactory(@JvmField val versionChecker: ExoPlayerVersionChecker, @JvmField val kind: Int)

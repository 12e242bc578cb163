package app.playback

import app.player.ExoPlayerVersionChecker

class PlayerProvider(@JvmField val versionChecker: ExoPlayerVersionChecker)

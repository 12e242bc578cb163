package app.playback

import app.player.ExoPlayerVersionChecker

class PlayerAnalyticsFactory(@JvmField val versionChecker: ExoPlayerVersionChecker)

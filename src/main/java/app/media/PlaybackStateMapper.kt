package app.media

class PlaybackStateMapper

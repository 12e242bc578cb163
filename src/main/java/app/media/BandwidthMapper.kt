package app.media

class BandwidthMapper

package app.media

class BufferingMapper

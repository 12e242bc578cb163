package measurement

// Playback settings that the adaptive URL resolver is handed.
class UrlResolverSettings

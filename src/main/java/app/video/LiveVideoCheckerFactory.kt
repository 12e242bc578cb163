package app.video

// What the Facebook live checker needs: the HTTP helper and the response parser.
open class LiveVideoCheckerFactory(@JvmField val requestHelper: Any?, @JvmField val responseParser: Any?)

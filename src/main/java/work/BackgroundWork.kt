package work

typealias BackgroundWork = Runnable

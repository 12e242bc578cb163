package jobs

typealias JobCallable = java.util.concurrent.Callable<Any?>

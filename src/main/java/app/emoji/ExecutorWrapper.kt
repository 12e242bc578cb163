package app.emoji

import java.util.concurrent.Executor

// An executor handed out by a provider; kind tells the providers apart.
class ExecutorWrapper(@JvmField val executor: Executor, @JvmField val kind: Int) : Executor by executor

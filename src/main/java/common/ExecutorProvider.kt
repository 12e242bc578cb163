package common

typealias ExecutorProvider = java.util.concurrent.ThreadFactory

package io.sentry.android.core

import android.util.Log

// Log wrappers of the merged SDK code.
open class C_2 {
    companion object {
        @JvmStatic
        fun q(tag: String, message: String) = Log.w(tag, message)

        @JvmStatic
        fun e(tag: String, message: String, error: Throwable?) = Log.e(tag, message, error)
    }
}

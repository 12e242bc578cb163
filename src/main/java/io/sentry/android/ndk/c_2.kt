package io.sentry.android.ndk

// Sentry's NDK scope observer; its tag sync reaches NativeScope.nativeSetTag.
class c_2

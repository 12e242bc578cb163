package io.sentry.android.ndk

// Stand-in for Sentry's NDK scope observer (the NDK module is not on the class path); its tag
// sync reaches NativeScope.nativeSetTag.
class NdkScopeObserver

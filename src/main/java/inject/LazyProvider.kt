package inject

typealias LazyProvider = com.google.firebase.inject.Provider<Any?>

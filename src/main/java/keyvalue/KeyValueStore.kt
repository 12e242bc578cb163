package keyvalue

typealias KeyValueStore = android.content.SharedPreferences

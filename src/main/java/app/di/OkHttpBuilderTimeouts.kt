package app.di

import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

// OkHttpClient.Builder's connect (u) and read (t) timeouts in milliseconds and its cache, as fields.
var OkHttpClient.Builder.u: Int
    get() = build().connectTimeoutMillis()
    set(value) { connectTimeout(value.toLong(), TimeUnit.MILLISECONDS) }

var OkHttpClient.Builder.t: Int
    get() = build().readTimeoutMillis()
    set(value) { readTimeout(value.toLong(), TimeUnit.MILLISECONDS) }

var OkHttpClient.Builder.cache: Cache?
    get() = build().cache()
    set(value) { cache(value) }

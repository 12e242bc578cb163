package androidx.emoji2.text

import app.callbacks.RequestResult

// EmojiCompat's metadata loader: a(callback) loads and reports to callback.
interface g_2 {
    fun a(result: RequestResult?)
}

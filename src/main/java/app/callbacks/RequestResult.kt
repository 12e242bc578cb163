package app.callbacks

import androidx.emoji2.text.EmojiCompat

typealias RequestResult = EmojiCompat.MetadataRepoLoaderCallback

fun RequestResult.onFailure(throwable: Throwable) = onFailed(throwable)

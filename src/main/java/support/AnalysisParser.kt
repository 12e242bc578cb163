/*
 * Builds an emoji config from androidx emoji2's default font-request lookup and wraps that result
 * in a new metadata loader.
 */
package support

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestMetadataLoader

object AnalysisParser {
    // The default font-request emoji config (with its metadata loader), or null without a font provider.
    class EmojiConfig(@JvmField val metadataLoader: FontRequestMetadataLoader)

    /**
     * The context must not be null: the !! throws NullPointerException before any lookup.
     */
    @JvmStatic
    fun createEmojiConfig(context: Context?): EmojiConfig? =
        DefaultEmojiCompatConfig.create(context!!)?.let { EmojiConfig(FontRequestMetadataLoader(it)) }
}

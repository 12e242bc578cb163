package support

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.m_2

object AnalysisParser {
    // The default font-request emoji config (b = its metadata loader), or null without a font provider.
    class EmojiConfig(@JvmField val b: m_2)

    @JvmStatic
    fun createEmojiConfig(context: Context?): EmojiConfig? =
        DefaultEmojiCompatConfig.create(context!!)?.let { EmojiConfig(m_2(it)) }
}

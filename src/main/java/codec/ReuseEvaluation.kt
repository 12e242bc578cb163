package codec

typealias ReuseEvaluation = com.google.android.exoplayer2.decoder.DecoderReuseEvaluation

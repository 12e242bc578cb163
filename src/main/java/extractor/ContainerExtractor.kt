package extractor

typealias ContainerExtractor = com.google.android.exoplayer2.extractor.Extractor

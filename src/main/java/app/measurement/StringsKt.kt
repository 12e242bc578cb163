package app.measurement

// Kotlin's String.equals under the facade name that VideoMeasurementTask calls.
internal object StringsKt {
    fun e(a: String?, b: String?): Boolean = a == b
}

package androidx.lifecycle

// ViewModelProvider.Factory as the merged classes implement it.
interface U_2 {
    fun b(c: Class<*>): Q_2
}

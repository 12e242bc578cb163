package androidx.lifecycle

typealias Q_2 = ViewModel

package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

// getViewModelScope under its machine name.
object L_2 {
    @JvmStatic
    fun g(viewModel: ViewModel): CoroutineScope = viewModel.viewModelScope
}

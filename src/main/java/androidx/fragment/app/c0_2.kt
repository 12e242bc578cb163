package androidx.fragment.app

import androidx.lifecycle.ViewModel

// The fragment manager's view model; stateAutomaticallySaved as FragmentManagerViewModel takes it.
class c0_2(@JvmField val stateAutomaticallySaved: Boolean) : ViewModel()

/*
 * An AndroidX ViewModel with no state or behaviour of its own.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

class ViewModelImpl : ViewModel()

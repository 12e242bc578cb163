package configsync

import com.google.android.gms.internal.measurement.Q1_2

// Remote Config personalization: state.r provides the analytics logger, state.s the logged choice per key.
class PersonalizationHandler(@JvmField val state: Q1_2)

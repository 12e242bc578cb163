package k5

import android.telephony.ServiceState

// A telephony state listener: while started, it hands its subscription's service and call states on.
interface r_2 {
    fun start(onServiceState: (ServiceState) -> Unit, onCallState: (Int) -> Unit)

    fun stop()
}

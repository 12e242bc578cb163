package j3

import android.telephony.ServiceState
import com.raltatia.sdk.common.measurements.base.f

object b_2 {
    // The first value that the reader finds in the service state's network registrations.
    @JvmStatic
    fun B(reader: f, state: ServiceState): Int? =
        state.networkRegistrationInfoList.firstNotNullOfOrNull { reader.u(it) }
}

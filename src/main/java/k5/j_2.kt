package k5

import android.telephony.TelephonyManager
import java.util.concurrent.Executor

// The telephony listener over TelephonyCallback (API 31+).
class j_2(
    @JvmField val manager: TelephonyManager?,
    @JvmField val permissionChecker: A3.a_2,
    @JvmField val physicalChannelConfigMapper: C5.o_2,
    @JvmField val executor: Executor
) : r_2

package com.raltatia.sdk.data.telephony

import android.telephony.TelephonyManager
import java.util.concurrent.Executor

// The telephony listener over PhoneStateListener (before API 31).
class TelephonyPhoneStateListener(
    @JvmField val manager: TelephonyManager?,
    @JvmField val deviceSdk: h4.e_2,
    @JvmField val permissionChecker: A3.a_2,
    @JvmField val physicalChannelConfigMapper: C5.o_2,
    @JvmField val parentApplication: h4.h_2,
    @JvmField val executor: Executor
) : k5.r_2

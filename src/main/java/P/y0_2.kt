package P

import android.os.Parcel
import android.telephony.NetworkRegistrationInfo

object y0_2 {
    @JvmStatic
    fun s(info: NetworkRegistrationInfo, parcel: Parcel) = info.writeToParcel(parcel, 0)
}

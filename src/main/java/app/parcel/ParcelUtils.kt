package app.parcel

import android.os.Parcel

object ParcelUtils {
    @JvmStatic
    fun readBoolean(parcel: Parcel): Boolean = parcel.readInt() != 0
}

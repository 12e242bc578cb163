/*
 * Writes any value as its toString text, or null, through writeValue.
 */
package location

import android.os.Parcel

object ParcelWriter {
    @JvmStatic
    fun write(parcel: Parcel, value: Any?) {
        parcel.writeValue(value?.toString())
    }
}

/*
 * Reads values from a Parcel. On Android 13 and later it uses the class-checked readParcelable,
 * and before that the deprecated form.
 */
package app.parcel

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

object ParcelUtils {
    @JvmStatic
    fun readBoolean(parcel: Parcel): Boolean = parcel.readInt() != 0

    @JvmStatic
    fun <T> readParcelable(parcel: Parcel, loader: ClassLoader?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readParcelable(loader, clazz) else @Suppress("DEPRECATION") parcel.readParcelable<Parcelable>(loader) as T?

    @JvmStatic
    fun readParcelable(parcel: Parcel, loader: ClassLoader?): Parcelable? = @Suppress("DEPRECATION") parcel.readParcelable(loader)
}

package P2

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

object c_2 {
    @JvmStatic
    fun <T> p(parcel: Parcel, loader: ClassLoader?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= 33) parcel.readParcelable(loader, clazz) else @Suppress("DEPRECATION") parcel.readParcelable<Parcelable>(loader) as T?

    @JvmStatic
    fun o(parcel: Parcel, loader: ClassLoader?): Parcelable? = @Suppress("DEPRECATION") parcel.readParcelable(loader)
}

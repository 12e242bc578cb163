package T6

object a_2 {
    @JvmStatic
    fun w(parcel: android.os.Parcel): Boolean = parcel.readInt() != 0
}

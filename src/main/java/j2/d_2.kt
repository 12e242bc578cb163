package j2

// Play services Dynamite VersionPolicy.
interface d_2 {
    fun y(context: android.content.Context, s: String, versions: c_2): O2.C_2
}

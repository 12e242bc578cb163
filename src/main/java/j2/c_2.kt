package j2

// Play services Dynamite IVersions.
interface c_2 {
    fun p(context: android.content.Context, moduleId: String): Int

    fun E(context: android.content.Context, moduleId: String, z: Boolean): Int
}

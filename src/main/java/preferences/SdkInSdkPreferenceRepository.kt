/*
 * Reads and writes two string keys through store; the id list is kept as one comma-separated
 * string.
 */
package preferences

import com.google.android.gms.internal.measurement.Q1_2

// The id of the SDK version last run in this app, and the other ids stored with it.
class SdkInSdkPreferenceRepository(private val store: Q1_2) {
    fun currentSdkId(): String? = store.getString("current_sdk_id", null)

    /**
     * Empty entries are dropped, so "a,,b" gives [a, b]; with no stored list the result is null.
     */
    fun sdkIds(): List<Any?>? = store.getString("sdk_id_list", null)?.split(',')?.filter { it.isNotEmpty() }

    fun setCurrentSdkId(id: String) = store.putString("current_sdk_id", id)

    fun setSdkIdList(ids: String) = store.putString("sdk_id_list", ids)
}

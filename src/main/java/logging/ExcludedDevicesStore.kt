/*
 * Holds the list in an AtomicReference so a new list can be swapped in whole; it starts empty.
 */
package logging

import android.content.Context
import java.util.concurrent.atomic.AtomicReference

// The device models the SDK must not run on, as the config last gave them.
class ExcludedDevicesStore(@JvmField val context: Context) {
    @JvmField
    val excludedDevices = AtomicReference<List<String>>(emptyList())
}

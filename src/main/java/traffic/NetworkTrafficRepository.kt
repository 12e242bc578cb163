/*
 * The flag is an AtomicBoolean typed as Any, so users must cast it.
 */
package traffic

import java.util.concurrent.atomic.AtomicBoolean

// Raised while a traffic-tracking task runs.
class NetworkTrafficRepository {
    @JvmField
    val trafficFlag: Any = AtomicBoolean(false)
}

/*
 * released is volatile, so a release made on one thread is seen on the handler's thread.
 */
package upstream

import android.os.Handler
import events.BandwidthListener

class ListenerEntry(val handler: Handler, val listener: BandwidthListener?) {
    @Volatile
    var released = false
}

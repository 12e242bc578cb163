/*
 * The factory hands out named transports for an encoding and a transformer, and each transport
 * schedules events together with a merged callback.
 */
package transport

import callbacks.SharedCallback
import shared.MergedCallback

interface EventTransportFactory {
    fun getTransport(name: String, encoding: EventEncoding, transformer: SharedCallback): Transport

    interface Transport {
        fun schedule(event: TransportEvent, callback: MergedCallback)
    }
}

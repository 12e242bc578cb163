/*
 * Each call reads the connection type again from EncoderParams, so it gives the network at call
 * time, or -1 with none.
 */
package app.session

import app.config.JobFactory
import app.network.EncoderParams

// The network a speed test runs on, read when a result is built.
class TestSession(private val networkStateRepository: EncoderParams, private val telephonyFactory: JobFactory) {
    fun getSessionInfo(): Int = networkStateRepository.getConnectionType()
}

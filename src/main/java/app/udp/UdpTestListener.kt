/*
 * Routes callbacks from one side of a UDP test run back into the owning UdpTestRunner and its
 * session state. A `kind` of 0 marks the receiving side, and any other value marks the sending
 * side. Per-payload callbacks store each record on the session target and can emit a payload
 * event. The batch callback copies the final records and timestamps into the runner's arrays and
 * counts down its latch. The runner blocks on that latch until both sides have delivered their
 * batch.
 */
package app.udp

import app.measurement.TcpTestState
import app.measurement.UdpTestState
import app.report.ReportSetup
import java.util.ArrayList
import java.util.Collections

class UdpTestListener(
    val owner: UdpTestRunner,
    val kind: Int
) {

    /**
     * Both sides log the exception the same way, with a null second argument.
     */
    fun onError(e: Exception) {
        when (kind) {
            0 -> {
                owner.log.recordError(e, null)
            }
            else -> {
                owner.log.recordError(e, null)
            }
        }
    }

    fun onPayload(r: PayloadRecord?) {
        when (kind) {
            0 -> {
                "<-- Received payload: $r"
                val session = owner.session
                // A session kind of 5 means a TCP state, which only emits payload events. Any
                // other kind is cast to UdpTestState, which stores records by packet index. Each
                // cast throws if the target is of another type.
                when (session.kind) {
                    5 -> {
                        r?.let { rec ->
                            val target = session.target as TcpTestState
                            if (target.payloadEventsEnabled) {
                                TcpTestState.createPayloadEvent(target, false, rec).let { packet ->
                                    target.eventSink?.emit(target.jobName, packet)
                                }
                            }
                        }
                    }
                    else -> {
                        if (r != null) {
                            val target = session.target as UdpTestState
                            // A later record with the same packet index overwrites the earlier
                            // one, and the target keeps the latest verification response.
                            target.payloadsReceived[r.packetIndex] = r
                            target.serverVerificationResponse = r.serverVerificationResponse

                            // With a nonzero verification response, the age is the current
                            // wall-clock time in nanoseconds minus that value. For example, now
                            // 5_000_000_000 and response 4_000_000_000 give 1_000_000_000 ns,
                            // which the runner reports as 1000 ms. Otherwise the age is null,
                            // which the runner reports as -1.
                            val age = if (r.serverVerificationResponse != 0L) java.util.concurrent.TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()) - target.serverVerificationResponse else null
                            target.responseAgesInNanosMapping[r.packetIndex] = age

                            if (target.payloadEventsEnabled) {
                                val pkt = UdpTestState.createPayloadEvent(target, false, r)
                                target.eventSink?.emit(target.jobName, pkt)
                            }
                        }
                    }
                }
            }
            else -> {
                "--> Sent payload    : $r"
                val session = owner.session
                when (session.kind) {
                    5 -> {
                        r?.let { rec ->
                            val target = session.target as TcpTestState
                            if (target.payloadEventsEnabled) {
                                TcpTestState.createPayloadEvent(target, true, rec).let { packet ->
                                    target.eventSink?.emit(target.jobName, packet)
                                }
                            }
                        }
                    }
                    else -> {
                        if (r != null) {
                            val target = session.target as UdpTestState
                            // Sent records are keyed by packet index only; no age is computed on
                            // the sending side.
                            target.payloadsSent[r.packetIndex] = r

                            if (target.payloadEventsEnabled) {
                                val pkt = UdpTestState.createPayloadEvent(target, true, r)
                                target.eventSink?.emit(target.jobName, pkt)
                            }
                        }
                    }
                }
            }
        }
    }

    fun onPayloadBatch(records: ArrayList<PayloadRecord>) {
        when (kind) {
            0 -> {
                ReportSetup.onPayloadsCollected()
                // The stored list runs in the opposite order from the batch as delivered.
                Collections.reverse(records)
                owner.receivedPayloads = ArrayList(records)
                records.forEach {
                    // The slot is responsesPerPacket * packetIndex + responseIndex. For example, 3
                    // responses per packet puts packet 2, response 1 in slot 7. An index outside
                    // the array throws.
                    owner.receiveTimes[owner.config.responsesPerPacket * it.packetIndex + it.responseIndex] = it.receiveTime
                }
                // The runner's latch starts at 2, so runTest resumes only after this receive batch
                // and the send batch have both arrived.
                owner.payloadsLatch.countDown()
            }
            else -> {
                ReportSetup.onPayloadsCollected()
                owner.sentPayloads = ArrayList(records)
                records.forEach {
                    // There is one send time per packet index, and packets absent from the batch
                    // keep the -1 set by runTest.
                    owner.sendTimes[it.packetIndex] = it.sendTime
                }
                owner.payloadsLatch.countDown()
            }
        }
    }

    fun startWorker() {
        when (kind) {
            // Only logs which worker thread started; no other state changes here.
            0 -> owner.log.recordEvent("START_RECEIVING_THREAD", null)
            else -> owner.log.recordEvent("START_SENDING_THREAD", null)
        }
    }
}

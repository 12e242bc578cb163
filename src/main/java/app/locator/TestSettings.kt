/*
 * Holds test switches that any thread may flip while a job runs.
 */
package app.locator

class TestSettings {
    // Sends each UDP payload to the job's listener as it is sent or received.
    @Volatile
    var payloadEventsEnabled = false
}

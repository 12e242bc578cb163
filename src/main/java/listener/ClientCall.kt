/*
 * Implementations supply execute; nothing here decides when it runs.
 */
package listener

// A call made on a connected client: execute(client, completion).
interface ClientCall {
    fun execute(nextSyncToken: Any?, info: Any?)
}

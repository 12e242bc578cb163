/*
 * An empty class: no state or methods, only its type.
 */
package app.history

class ConnectionHistoryRepository

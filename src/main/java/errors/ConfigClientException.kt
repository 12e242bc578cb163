/*
 * Wraps a required cause with a message; unlike Exception, the constructor takes the cause first.
 */
package errors

class ConfigClientException(cause: Throwable, message: String) : Exception(message, cause)

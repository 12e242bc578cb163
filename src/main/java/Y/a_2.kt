/*
 * Declares an open exception whose optional message, null by default, goes straight to Exception.
 */
package Y

open class a_2(message: String? = null) : Exception(message)

/*
 * Holds the maximum number of custom exception events.
 */
package crashsettings

class SessionData(@JvmField val maxCustomExceptionEvents: Int)

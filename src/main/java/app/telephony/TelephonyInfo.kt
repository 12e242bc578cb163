/*
 * Holds one Int kind, fixed at construction.
 */
package app.telephony

class TelephonyInfo(@JvmField val kind: Int)

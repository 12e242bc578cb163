/*
 * Holds a Context given at construction; it declares no behaviour of its own.
 */
package app.network

import android.content.Context

class NetworkMonitor(@JvmField val context: Context)

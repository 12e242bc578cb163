/*
 * Holds a Context given at construction; it declares no behaviour of its own.
 */
package app.networking

import android.content.Context

class WifiInfoProvider(@JvmField val context: Context)

/*
 * Holds a Context and nothing else; no connection logic lives here.
 */
package app.data

import android.content.Context

class ConnectionRepository(@JvmField val context: Context)

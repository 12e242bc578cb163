/*
 * Holds a Context as its only public field, without methods.
 */
package app.data.status

import android.content.Context

class ConnectionStore(@JvmField val context: Context)

/*
 * Holds a Context as its only public field, with no behaviour.
 */
package app.data.status

import android.content.Context

class AppInfoProvider(@JvmField val context: Context)

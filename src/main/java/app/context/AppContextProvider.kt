/*
 * Wraps an Android Context so it can be passed around as one field.
 */
package app.context

import android.content.Context

class AppContextProvider(@JvmField val context: Context)

/*
 * Only holds the Context it is given.
 */
package appservice

import android.content.Context

class AppService(@JvmField val context: Context)

/*
 * Holds only the Context it is built with; it has no methods.
 */
package app.fused

import android.content.Context

class FusedLocationSource(@JvmField val context: Context)

/*
 * Holds a data allowance in kilobytes over a number of days, with an app status mode.
 */
package app.domain

import app.settings.AppStatusMode

data class DataUsageLimits(val kilobytes: Long, val days: Long, val appStatusMode: AppStatusMode)

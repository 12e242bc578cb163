/*
 * Holds the Application and a TelephonyInfo as public fields.
 */
package app.data.settings

import android.app.Application
import app.telephony.TelephonyInfo

class SettingsDataSource(@JvmField val application: Application, @JvmField val telephonyInfo: TelephonyInfo)

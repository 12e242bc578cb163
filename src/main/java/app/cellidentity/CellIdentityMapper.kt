package app.cellidentity

import app.locator.DeviceSdk

// Maps the cell identity of one radio technology (0 CDMA, 1 GSM, 2 LTE, 3 NR, 4 TD-SCDMA, 5 WCDMA).
class CellIdentityMapper(@JvmField val deviceSdk: DeviceSdk, @JvmField val technology: Int)

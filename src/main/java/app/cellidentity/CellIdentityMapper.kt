/*
 * Turns one CellInfo into a JSON record of its identity, but only when the cell's class matches
 * the single technology this mapper was built for. A caller keeps one mapper per technology and
 * tries each in turn, taking the first non-null result. The version gate for the newer cell
 * classes reads sdkInt from the injected DeviceSdk, not from Build directly.
 */
package app.cellidentity

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import app.locator.DeviceSdk
import org.json.JSONObject

// Maps the cell identity of one radio technology (0 CDMA, 1 GSM, 2 LTE, 3 NR, 4 TD-SCDMA, 5 WCDMA).
class CellIdentityMapper(@JvmField val deviceSdk: DeviceSdk, @JvmField val technology: Int) {
    // The cell's type, registration and identity when it is of this mapper's technology (NR and TD-SCDMA from Android 10), else null.
    fun map(cell: CellInfo): JSONObject? {
        // The registered flag goes in before the match, so every non-null result carries it; when
        // nothing matches, the object is discarded.
        val json = JSONObject().put("registered", cell.isRegistered)
        // Both the technology code and the runtime class must agree. An LTE cell given to mapper 1
        // returns null, as do technologies 3 and 4 below Android 10 and any code outside 0 to 5.
        return when {
            technology == 0 && cell is CellInfoCdma -> cell.cellIdentity.let {
                json.put("type", "CDMA").put("network_id", it.networkId).put("system_id", it.systemId).put("base_station_id", it.basestationId)
            }
            technology == 1 && cell is CellInfoGsm -> cell.cellIdentity.let { json.put("type", "GSM").put("lac", it.lac).put("cid", it.cid).put("arfcn", it.arfcn) }
            technology == 2 && cell is CellInfoLte -> cell.cellIdentity.let {
                json.put("type", "LTE").put("tac", it.tac).put("ci", it.ci).put("pci", it.pci).put("earfcn", it.earfcn)
            }
            // getCellIdentity on an NR cell is typed as the general CellIdentity, hence the cast.
            // The SDK check guards classes that exist only from Android 10.
            technology == 3 && deviceSdk.sdkInt >= Build.VERSION_CODES.Q && cell is CellInfoNr -> (cell.cellIdentity as CellIdentityNr).let {
                json.put("type", "NR").put("tac", it.tac).put("nci", it.nci).put("pci", it.pci).put("nrarfcn", it.nrarfcn)
            }
            // TD-SCDMA uses the same Android 10 gate, and its identity carries cpid where WCDMA
            // has psc.
            technology == 4 && deviceSdk.sdkInt >= Build.VERSION_CODES.Q && cell is CellInfoTdscdma -> cell.cellIdentity.let {
                json.put("type", "TDSCDMA").put("lac", it.lac).put("cid", it.cid).put("cpid", it.cpid).put("uarfcn", it.uarfcn)
            }
            technology == 5 && cell is CellInfoWcdma -> cell.cellIdentity.let {
                json.put("type", "WCDMA").put("lac", it.lac).put("cid", it.cid).put("psc", it.psc).put("uarfcn", it.uarfcn)
            }
            else -> null
        }
    }
}

package app.cellscan

import android.telephony.TelephonyManager
import app.datasource.ComponentProvider
import app.job.JobType
import app.job.SimpleJob
import app.jobs.JobIdFactory
import app.locator.TelephonyManagerProvider
import app.locator.TelephonySubscriptions
import app.network.EncoderParams
import app.time.Clock
import io.sentry.internal.debugmeta.c_2

// The cells each subscription sees.
class CellScanJob(
    networkStateRepository: EncoderParams, telephonyManagerProvider: TelephonyManagerProvider, telephonySubscriptions: TelephonySubscriptions,
    fiveGFieldCollectorFactory: c_2, clock: Clock, networkCapability: ComponentProvider, jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.CELL_SCAN, taskName, {
    val cells = org.json.JSONObject()
    for ((id, telephony) in telephonySubscriptions.bySubscription) {
        val manager: TelephonyManager? = telephony.telephonyManager
        cells.put(id.toString(), try { manager?.allCellInfo?.size ?: 0 } catch (e: SecurityException) { -1 })
    }
    json("CELLS_INFO" to cells)
})

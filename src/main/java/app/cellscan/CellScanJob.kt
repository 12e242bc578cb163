/*
 * Gathers every cell visible to each subscription's telephony manager and maps each one through
 * six per-technology identity mappers. It then removes duplicates and reports the rest as a
 * CELLS_INFO array in a cell-scan job result.
 */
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
import app.cellidentity.CellIdentityMapper
import app.locator.DeviceSdk
import org.json.JSONArray
import io.sentry.internal.debugmeta.c_2

// The cells that the subscriptions see, each as the cell mapper of its technology maps it; the mappers take the
// device SDK that the collector factory holds.
class CellScanJob(
    networkStateRepository: EncoderParams, telephonyManagerProvider: TelephonyManagerProvider, telephonySubscriptions: TelephonySubscriptions,
    fiveGFieldCollectorFactory: c_2, clock: Clock, networkCapability: ComponentProvider, jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.CELL_SCAN, taskName, {
    /**
     * Builds one mapper per technology code, 0 through 5, all sharing the same DeviceSdk.
     */
    val mappers = (0..5).map { CellIdentityMapper(fiveGFieldCollectorFactory.s as DeviceSdk, it) }
    val cells = telephonySubscriptions.bySubscription.values.flatMap { telephony ->
        val manager: TelephonyManager? = telephony.telephonyManager
        // allCellInfo throws SecurityException without location permission; that subscription then
        // contributes no cells instead of failing the job.
        val seen = try { manager?.allCellInfo } catch (e: SecurityException) { null }
        // Each cell takes the first mapper that accepts it, and cells no mapper accepts are
        // dropped.
        seen.orEmpty().mapNotNull { cell -> mappers.firstNotNullOfOrNull { it.map(cell) } }
    }
    /**
     * Duplicates are judged by JSON text, so a cell seen through two subscriptions appears once;
     * each mapper always puts its keys in the same order.
     */
    json("CELLS_INFO" to JSONArray(cells.distinctBy { it.toString() }))
})

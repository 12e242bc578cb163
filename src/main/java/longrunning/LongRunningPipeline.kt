package longrunning

import android.app.job.JobScheduler
import android.content.Context

/**
 * Holds the JobScheduler system service, typed as Any and null when it is unavailable.
 */
class LongRunningPipeline(context: Context) {
    @JvmField
    val jobScheduler: Any? = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
}

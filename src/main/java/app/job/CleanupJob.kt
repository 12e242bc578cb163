/*
 * Deletes only top-level regular files in the cache folder, leaving subfolders alone, and reports
 * how many deletes succeeded; a missing folder reports 0.
 */
package app.job

import app.jobs.JobIdFactory
import app.test.TestFactory
import app.time.Clock

// Deletes the files measurements left in the cache folder.
class CleanupJob(testFactory: TestFactory, clock: Clock, jobResultHandler: JobIdFactory, taskName: String) :
    SimpleJob(JobType.CLEANUP, taskName, {
        val files = testFactory.context.cacheDir.listFiles()?.filter { it.isFile } .orEmpty()
        json("deleted" to files.count { it.delete() })
    })

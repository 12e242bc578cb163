/*
 * Holds the state every job shares. runTest stores the ids and marks the job active, and every
 * finishing path clears isActive again. The name methods fall back on each other, down to
 * taskName.
 */
package app.jobcore

// Base of every SDK job: its ids, its run state and the listener that takes its results.
abstract class Job(@JvmField val taskName: String) {
    /**
     * Zero until runTest stores the id it is given.
     */
    @JvmField
    var jobId = 0L

    @JvmField
    var dataEndpoint = ""

    @Volatile
    @JvmField
    var isActive = false

    @JvmField
    var listener: JobListener? = null

    val taskId: Long get() = jobId

    open fun runTest(jobId: Long, dataEndpoint: String, autoStart: Boolean) {
        this.jobId = jobId
        this.dataEndpoint = dataEndpoint
        isActive = true
    }

    // How a job is run; a job overrides runTest or execute.
    open fun execute(jobId: Long, dataEndpoint: String, autoStart: Boolean) = runTest(jobId, dataEndpoint, autoStart)

    /**
     * finish, complete and fail all end here, so overriding markFinished changes all three. cancel
     * goes through onStop instead.
     */
    open fun markFinished(jobId: Long) {
        isActive = false
    }

    fun finish(jobId: Long) = markFinished(jobId)

    open fun complete(jobId: Long) = markFinished(jobId)

    open fun fail(jobId: Long) = markFinished(jobId)

    open fun onStop(jobId: Long) {
        isActive = false
    }

    open fun cancel(jobId: Long) = onStop(jobId)

    /**
     * Unless a subclass overrides them, getTestName, getTypeName and getTestType all return
     * taskName.
     */
    open fun getTestName(): String = getTypeName()

    open fun getTypeName(): String = getTestType()

    open fun getTestType(): String = taskName

    // The job's JobType name, by which prepareTask rebuilds it.
    open fun name(): String = getTestName()
}

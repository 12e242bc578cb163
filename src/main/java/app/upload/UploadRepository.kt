/*
 * Only holds the speed-test API, UDP client, scheduler info, scheduler repository and progress
 * tracker passed in; it has no methods.
 */
package app.upload

import app.api.SpeedTestApi
import app.progress.ProgressTracker
import app.scheduler.SchedulerRepository
import app.scheduling.SchedulerInfo
import app.udp.UdpClient

class UploadRepository(
    @JvmField val uploadService: SpeedTestApi,
    @JvmField val udpClientFactory: UdpClient,
    @JvmField val schedulerInfoFactory: SchedulerInfo,
    @JvmField val schedulerRepositoryFactory: SchedulerRepository,
    @JvmField val progressTracker: ProgressTracker
)

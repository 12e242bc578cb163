/*
 * Each run returns the current connection type from the network state repository under
 * NETWORK_CONNECTION_TYPE; a null value is stored as JSON null.
 */
package app.job

import app.datasource.ComponentProvider
import app.jobs.JobIdFactory
import app.network.EncoderParams
import app.persistence.ResultsStore
import app.time.Clock

class ConnectivityJob(
    resultsStore: ResultsStore, clock: Clock, networkStateRepository: EncoderParams, networkCapability: ComponentProvider,
    jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.CONNECTIVITY, taskName, { json("NETWORK_CONNECTION_TYPE" to networkStateRepository.getConnectionType()) })

/*
 * Checks, through the app's Koin graph, that SpeedViewModel gets the same ResultMapperRegistry
 * instance the graph hands out. It then round-trips a download result and an ICMP ping through
 * that registry's mappers.
 */
package app.location.mapper

import app.locationtest.SpeedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import results.IcmpPingJobResult
import results.ThroughputDownloadJobResult

@RunWith(RobolectricTestRunner::class)
class ResultMapperRegistryTest {
    // the app starts Koin for each test
    @After
    fun stopApp() = stopKoin()

    // SpeedViewModel as the app's DI graph builds it gets the one registry, whose mappers store and read results.
    @Test
    fun speedViewModelGetsTheRegistryAndItsMappersWork() {
        // GlobalContext holds the Koin instance the Robolectric Application started.
        val koin = GlobalContext.get()
        val registry = koin.get<SpeedViewModel>(SpeedViewModel::class).resultMapperRegistry
        assertSame(koin.get<ResultMapperRegistry>(ResultMapperRegistry::class), registry)

        val download = ThroughputDownloadJobResult(5, 2, "speed", "THROUGHPUT_DOWNLOAD", 100, 42.5, 0)
        val stored = registry.throughputDownloadJobResultMapper.convert(download)
        // convert and then map on the same mapper must return an equal download result.
        assertEquals(download, registry.throughputDownloadJobResultMapper.map(stored))

        val ping = IcmpPingJobResult(6, 2, "speed", "THROUGHPUT_ICMP_PING", 100, 12.0, 0)
        // The ping is stored by the ICMP ping mapper but read back by the latency mapper, so the
        // two must agree on the stored form.
        assertEquals(ping, registry.latencyResultMapper.map(registry.icmpPingJobResultMapper.convert(ping)))
    }
}

package app.di

import android.content.Context
import android.telephony.TelephonyManager
import app.api.ApiClientFactory
import app.api.OkHttpApiClientFactory
import app.brand.BrandInfoReader
import app.config.SpeedTestConfig
import app.data.ConnectionRepository
import app.history.ConnectionHistoryRepository
import app.mapping.ResultMapper
import app.network.LocationRepository
import app.network.NetworkMonitor
import app.network.state.NetworkInfoReader
import app.network.state.NetworkRequestProvider
import app.network.state.NetworkStateMonitor
import app.network.state.NetworkTypeMapper
import app.preferences.PreferencesManager
import app.progress.ProgressListeners
import app.progress.ProgressTracker
import app.location.mapper.ResultMapperRegistry
import mapstats.MapAndStatsViewModel
import app.scheduler.SchedulerRepository
import app.scheduling.SchedulerInfo
import app.server.ServerRepository
import app.server.ServerSelector
import app.serverlist.ServerListLoader
import app.settings.ConnectionSettings
import app.store.ResultStore
import app.throughput.DownloadRepository
import app.throughput.ThroughputRepository
import app.udp.UdpClient
import app.update.ServerUpdater
import app.upload.UploadRepository
import app.uploader.ConnectionUploader
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module

internal val dataModule = module {
    single {
        ConnectionRepository(
            context = androidContext(),
        )
    }
    single {
        SpeedTestConfig(
            context = androidContext(),
        )
    }
}

internal val networkModule = module {
    single {
        NetworkMonitor(
            context = androidContext(),
        )
    }
    // Uses the SELECTED_NETWORK mapper, while NetworkRequestProvider below uses the REQUEST one.
    single {
        NetworkStateMonitor(
            systemServiceProvider = get(),
            networkTypeMapper = get(StringQualifier("selected-network-type-mapper")),
        )
    }
    single {
        NetworkRequestProvider(
            applicationContextProvider = get(),
            networkTypeMapper = get(StringQualifier("network-type-request-mapper")),
        )
    }
    single {
        ServerRepository(
            contextProvider = get(),
            defaultDispatcher = get(),
        )
    }
    single {
        NetworkInfoReader(
            context = androidContext(),
            dispatcher = get(),
            networkStateMonitor = get(),
        )
    }
    single {
        ServerSelector()
    }
    // Two NetworkTypeMapper singletons differ only by qualifier. This string must match the one
    // passed to get() for NetworkStateMonitor, or Koin fails to resolve it when that monitor is
    // first created.
    single(StringQualifier("selected-network-type-mapper")) {
        NetworkTypeMapper(
            networkRequestMode = NetworkRequestProvider.NetworkRequestMode.SELECTED_NETWORK
        )
    }
    // Same rule as the mapper above, paired with NetworkRequestProvider. Swapping the two strings
    // would give each consumer the other request mode.
    single(StringQualifier("network-type-request-mapper")) {
        NetworkTypeMapper(
            networkRequestMode = NetworkRequestProvider.NetworkRequestMode.REQUEST
        )
    }
    single {
        LocationRepository(
            contextProvider = get(),
            apiClient = get(),
        )
    }
    // Bound to the ApiClientFactory type, so consumers must ask for the interface; requesting
    // OkHttpApiClientFactory itself does not resolve.
    single<ApiClientFactory> {
        OkHttpApiClientFactory()
    }
    // A factory, so ThroughputRepository and MapAndStatsViewModel each receive their own
    // ConnectionHistoryRepository rather than a shared one.
    factory {
        ConnectionHistoryRepository()
    }
}

// Matches operator networks whose id is 0
internal val isOperatorIdZero: (OperatorNetwork) -> Boolean = { operatorNetwork ->
    operatorNetwork.operatorId == 0
}

internal val scenesModule = module {
    // One tracker shared by MapAndStatsViewModel, ThroughputRepository and UploadRepository, so
    // progress reported by tests reaches the view model.
    single {
        ProgressTracker()
    }
    // A new view model is built on every injection.
    factory {
        MapAndStatsViewModel(
            locationRepository = get(),
            connectionHistoryRepository = get(),
            progressTracker = get(),
            networkStateMonitor = get(),
            networkInfoReader = get(),
        )
    }
}

internal val testsModule = module {
    single {
        ThroughputRepository(
            telephonyManagerProvider = get(),
            networkInfoReader = get(),
            progressTracker = get(),
            connectionHistoryRepository = get(),
            throughputCalculator = get(),
            serverRepository = get(),
            serversHealthChecker = get(),
        )
    }
    single {
        DownloadRepository(
            downloadService = get(),
        )
    }
    single {
        UploadRepository(
            uploadService = get(),
            udpClientFactory = get(),
            schedulerInfoFactory = get(),
            schedulerRepositoryFactory = get(),
            progressTracker = get()
        )
    }
    single {
        ResultMapperRegistry()
    }
    // Factories: each resolution yields a fresh instance, not a shared one.
    factory { UdpClient() }
    factory { SchedulerInfo() }
    factory { SchedulerRepository() }
}

internal val commonModule = module {

    single {
        PreferencesManager(
            context = androidContext()
        )
    }

    single { ProgressListeners() }
    single { ResultStore() }
    factory { ResultMapper() }
    single { ConnectionSettings() }
    single { ServerListLoader() }
    single { ServerUpdater() }

    // A single client, so every user shares one client and its cache under the app cache
    // directory.
    single { SpeedTestConfig.Support.getOkHttpClient(androidContext().cacheDir) }
    single { BrandInfoReader() }

    single { SpeedTestConfig.Support.getApiService() }
    single { ConnectionUploader(get(), get()) }

    // Resolved once from the application context and reused.
    single {
        androidContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}

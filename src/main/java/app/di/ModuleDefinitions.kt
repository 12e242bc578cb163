/*
 * Wires the app's object graph as five Koin modules covering data sources, networking, screens,
 * speed tests and shared services. Most entries build the object directly in a lambda, while the
 * compiled helper registers a DefinitionDispatcher built from a numeric id under the requested
 * type instead. Every get() is resolved when the instance is first created, so a dependency can
 * live in any module loaded into the same container. Two NetworkTypeMapper instances are kept
 * apart by string qualifiers, and the consumers that need them must ask for the same qualifier.
 */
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
import app.api.SpeedTestApi
import app.context.AppContextProvider
import app.data.local.LocalDataSource
import app.data.remote.RemoteDataSource
import app.data.settings.SettingsDataSource
import app.data.status.AppInfoProvider
import app.data.status.ConfigEvent
import app.data.status.ConnectionStore
import app.fused.FusedLocationSource
import app.location.ConfigHolder
import app.locationsource.LocationDataSource
import app.locationtest.SpeedViewModel
import app.map.MapViewModel
import app.network.DeviceInfo
import app.network.DeviceInfoProvider
import app.network.NetworkStatusService
import app.networking.NetworkInfoProvider
import app.networking.WifiInfoProvider
import app.permissions.PermissionHelper
import app.server.ServersHealthChecker
import app.settings.SettingsStore
import app.status.NetworkStatusMapper
import app.status.NetworkStatusRepository
import app.telephony.TelephonyInfo
import app.throughput.ThroughputCalculator
import appservice.AppService
import com.google.android.gms.location.FusedLocationProviderClient
import config.AppConfig
import dao.SpeedTestDaoImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import locationsettings.LocationSettingsDataSource
import meteor.test.and.grade.internet.connection.speed.sdk.SdkManager
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import speedtest.SpeedtestResultPuller
import urls.UrlsFetchViewModel

// Registers DefinitionDispatcher's definition id as T.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T> Module.compiled(id: Int, factory: Boolean = false) {
    // The cast is unchecked, so nothing here verifies that the definition behind the id actually
    // yields a T.
    val definition = DefinitionDispatcher(id) as Definition<T>
    // With the default factory = false, one instance is cached per container;
    // compiled<MapViewModel>(5, factory = true) instead gives a new MapViewModel on every lookup.
    if (factory) factory(definition = definition) else single(definition = definition)
}

/**
 * androidContext() throws unless Koin was started with an Android context, so these definitions
 * fail at first use otherwise.
 */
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
    compiled<LocalDataSource>(0)
    compiled<RemoteDataSource>(1)
    compiled<SpeedTestDaoImpl>(24)
    compiled<TelephonyInfo>(25)
    compiled<SettingsDataSource>(29)
    single { SettingsStore(androidContext()) }
    single { ConnectionStore(androidContext()) }
    // The constructor argument is resolved by its parameter type when the puller is first
    // requested, since singles are created lazily here.
    single { SpeedtestResultPuller(get()) }
}

internal val networkModule = module {
    single {
        NetworkMonitor(
            context = androidContext(),
        )
    }
    // The qualifier string must match the one at the mapper's definition exactly; no unqualified
    // NetworkTypeMapper is declared in these modules.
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
    // The two mapper singles differ only in request mode, and their qualifiers keep them as
    // separate instances of the same type.
    single(StringQualifier("selected-network-type-mapper")) {
        NetworkTypeMapper(
            networkRequestMode = NetworkRequestProvider.NetworkRequestMode.SELECTED_NETWORK
        )
    }
    single(StringQualifier("network-type-request-mapper")) {
        NetworkTypeMapper(
            networkRequestMode = NetworkRequestProvider.NetworkRequestMode.REQUEST
        )
    }
    // This app.network.LocationRepository, app.repository.LocationRepository and
    // location.LocationRepository are distinct types, so their three singles don't collide; each
    // get() picks one by its parameter type.
    single {
        LocationRepository(
            contextProvider = get(),
            apiClient = get(),
        )
    }
    // Registered under ApiClientFactory only, so lookups must ask for the interface rather than
    // OkHttpApiClientFactory.
    single<ApiClientFactory> {
        OkHttpApiClientFactory()
    }
    // A factory, so each ThroughputRepository receives its own
    // ConnectionHistoryRepository rather than a shared one.
    factory {
        ConnectionHistoryRepository()
    }
    compiled<ConfigEvent>(2)
    compiled<DeviceInfo>(6)
    compiled<DeviceInfoProvider>(7)
    compiled<NetworkStatusMapper>(8)
    compiled<NetworkStatusService>(9)
    compiled<NetworkStatusRepository>(10)
    compiled<WifiInfoProvider>(13)
    compiled<FusedLocationSource>(19)
    compiled<LocationDataSource>(20)
    compiled<FusedLocationProviderClient>(23)
    compiled<app.repository.LocationRepository>(26)
    compiled<NetworkInfoProvider>(28)
    // Declared with a fully qualified name to avoid clashing with the imported LocationRepository.
    single { location.LocationRepository(androidContext()) }
    single { LocationSettingsDataSource(androidContext()) }
}

// Matches operator networks whose id is 0
internal val isOperatorIdZero: (OperatorNetwork) -> Boolean = { operatorNetwork ->
    operatorNetwork.operatorId == 0
}

internal val scenesModule = module {
    // One tracker shared by ThroughputRepository and UploadRepository.
    single {
        ProgressTracker()
    }
    factory {
        // A factory, so each lookup builds a new view model with its own state.
        MapAndStatsViewModel(
            permissionChecker = get(),
            locationRepository = get(),
            locationSettingsDataSource = get(),
            preferencesManager = get(),
            speedtestResultPuller = get(),
        )
    }
    compiled<MapViewModel>(5, factory = true)
    compiled<SpeedViewModel>(21, factory = true)
    // Unlike the other view models this is a single, so every injection point shares one instance
    // and its state for the container's lifetime.
    single { UrlsFetchViewModel(get(), get()) }
}

internal val testsModule = module {
    single {
        // Because this repository is a single, the factory-scoped ConnectionHistoryRepository is
        // created just once, when this repository is first built.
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
    // The progressTracker resolved here is the same ProgressTracker instance that
    // ThroughputRepository receives.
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
    // These three factories give a fresh object on each get(); any obtained while building a
    // single stay fixed for that single's life.
    factory { UdpClient() }
    factory { SchedulerInfo() }
    factory { SchedulerRepository() }
    single { ThroughputCalculator() }
    single { ServersHealthChecker() }
}

internal val commonModule = module {

    single {
        PreferencesManager(
            context = androidContext()
        )
    }

    single { ProgressListeners() }
    single { ResultStore() }
    // A factory, unlike the single ResultMapperRegistry, so every consumer gets its own mapper.
    factory { ResultMapper() }
    single { ConnectionSettings() }
    single { ServerListLoader() }
    single { ServerUpdater() }

    // Built once, on first lookup, from the app's cache directory; every later lookup of the
    // returned type shares this one instance.
    single { SpeedTestConfig.Support.getOkHttpClient(androidContext().cacheDir) }
    single { BrandInfoReader() }

    single { SpeedTestConfig.Support.getApiService(get()) }
    single { ConnectionUploader(get(), get()) }

    // The system service is fetched on first lookup and the same TelephonyManager is reused
    // afterwards.
    single {
        androidContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
    compiled<AppContextProvider>(3)
    compiled<AppInfoProvider>(4)
    compiled<app.permissions.PermissionChecker>(15)
    compiled<PermissionHelper>(16)
    compiled<ConfigHolder>(17)
    // permissions.PermissionChecker is a different type from app.permissions.PermissionChecker
    // registered above, so both can coexist.
    single { permissions.PermissionChecker(androidContext()) }
    // Binding to the abstract CoroutineDispatcher type means any get<CoroutineDispatcher>() in the
    // container receives Dispatchers.Default.
    single<CoroutineDispatcher> { Dispatchers.Default }
    single { SdkManager() }
    single { AppService(androidContext()) }
    single { AppConfig(androidContext()) }
}

/*
 * Builds and caches the SDK's shared services. Most accessors go through single, which keeps one
 * instance per key in a map behind the locator's lock. Services built from other services call
 * those accessors, so dependents share one instance. Several accessors are aliases that return
 * another accessor's object. A few services are cached in public nullable fields instead, and some
 * fields are built eagerly with the locator.
 */
package app.locator

import android.app.Application
import android.content.Context
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.telephony.euicc.EuiccManager
import app.assistant.RecipeEvaluator
import app.components.MeasurementComponents
import app.config.ConfigOverrideJson
import app.config.CrashReportingMapper
import app.config.JobFactory
import app.connection.ConnectionRepository
import app.connectivity.SubscriptionIdProvider
import app.datasource.AudioStateDataSource
import app.datasource.ComponentProvider
import app.datasource.ConnectedStateDataSource
import app.datasource.DeviceStateRepository
import app.datasource.LocationExpiredDataSource
import app.datasource.LocationHasImprovedDataSource
import app.datasource.LocationSettingsUpdatedDataSource
import app.datasource.NetworkConnectedDataSource
import app.datasource.SentResultsRepository
import app.datasource.StateDataSource
import app.datasource.SystemEventDataSource
import app.datasource.WifiScanInfoRepository
import app.dependency.DependenciesChecker
import app.endpoint.Endpoints
import app.formatter.ValueFormatter
import app.hardware.DeviceHardware
import app.limits.DataUsageLimitsMapper
import app.mapper.JobDataMapper
import app.mapper.ResultItemMapper
import app.measurement.MlvisUtils
import app.monitor.TriggerGroupMapper
import app.monitor.TriggerMonitor
import app.persistence.MlvisFileCompressor
import app.persistence.ResultsStore
import app.player.ExoPlayerVersionChecker
import app.repository.TaskStore
import app.runner.TestRunner
import app.settings.ConfigUpdater
import app.store.ConfigurationStore
import app.test.TestFactory
import app.time.Clock
import app.traffic.ConnectionDetailsFetcher
import app.trigger.AppLifecycleDataSource
import app.trigger.ConnectionChangedDataSource
import app.trigger.TriggerRegistryDataSource
import app.upload.UrlConnectionZipUploader
import app.uploader.JobResultsUploader
import app.usage.DataUsageCollector
import app.video.LiveVideoCheckerFactory
import app.video.RemoteUrlResponseMapper
import com.google.android.gms.internal.measurement.Q1_2
import com.google.android.gms.internal.measurement.b_2
import com.raltatia.sdk.data.job.result.mapper.SendJobResultDataMapper
import com.raltatia.sdk.data.repository.DeviceConnectionRepository
import io.sentry.hints.i_2
import io.sentry.internal.debugmeta.c_2
import okhttp3.OkHttpClient
import tasks.TaskManager
import tasks.ExecutionChecker
import tasks.TaskScheduler
import shortpipeline.ShortPipeline
import longpipeline.LongPipeline
import longrunning.LongRunningPipeline
import keepalive.KeepAlivePipeline
import traffic.NetworkTrafficRepository
import app.config.ConfigMapper
import app.network.ConfigLoader
import client.ConfigClient
import logging.ExcludedDevicesStore
import registry.CrossTaskDelayMapper
import registry.MeasurementConfigMapper
import sdk.SdkComponent
import measurement.DefaultTaskList
import measurement.SdkConfig
import measurement.TaskConfig
import measurement.TaskSchedulerConfig
import sdk.SdkHolder
import time.SystemClock
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

// The SDK's service locator: each accessor builds its service from the context once, on first use.
open class ServiceLocator(private val appContext: Context) {
    /**
     * Keys are accessor names and, through service, platform service names. Every key must be
     * unique, because two accessors sharing a key would get and cast the same object.
     */
    private val singletons = HashMap<String, Any?>()

    /**
     * Synchronized, so concurrent first calls build only one instance. make runs while the lock is
     * held, and a make that calls another accessor re-enters the same lock. A make that returns
     * null stores null, and getOrPut then builds again on the next call.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> single(key: String, make: () -> T): T = singletons.getOrPut(key) { make() } as T

    /**
     * Cached under the service's own name, such as "connectivity". A null service fails the cast
     * to the requested type.
     */
    private inline fun <reified T> service(name: String): T = single(name) { appContext.getSystemService(name) as T }

    fun context(): Context = appContext
    /**
     * The cast throws if the application context is not an Application.
     */
    fun application(): Application = appContext.applicationContext as Application
    fun clock(): Clock = single("clock") { Clock() }
    /**
     * The factory receives this locator. telephonyFactory and phoneStateDataSource reuse this same
     * instance.
     */
    fun jobFactory(): JobFactory = single("jobFactory") { JobFactory(this, 0) }
    fun telephonyFactory(): JobFactory = jobFactory()
    fun crashReporter(): app.crash.CrashReporter = single("crashReporter") { app.crash.CrashReporter() }
    /**
     * One id counter per locator, so the ids from every caller are unique and increasing.
     */
    fun jobResultHandler(): app.jobs.JobIdFactory = single("jobResultHandler") { app.jobs.JobIdFactory() }
    fun jobResultSaver(): app.data.SharedJobDataRepository = single("jobResultSaver") { app.data.SharedJobDataRepository() }
    fun testRunnerFactory(): TestRunner = single("testRunnerFactory") { TestRunner(4) }
    fun serverSelector(): app.detection.ContinuousNetworkDetector = single("serverSelector") { app.detection.ContinuousNetworkDetector(appContext) }
    fun connectionRepository(): ConnectionRepository = single("connectionRepository") { DeviceConnectionRepository(appContext) }
    fun networkStateRepository(): app.network.EncoderParams = single("networkStateRepository") { app.network.EncoderParams(appContext) }
    fun deviceSdk(): DeviceSdk = single("deviceSdk") { DeviceSdk() }
    fun permissionChecker(): PermissionChecker = single("permissionChecker") { PermissionChecker(appContext) }
    fun subscriptionIdProvider(): SubscriptionIdProvider = single("subscriptionIdProvider") { SubscriptionIdProvider() }
    /**
     * Dependencies come from their own accessors, so telephonySubscriptions and fiveGFieldSource
     * share this provider.
     */
    fun telephonyManagerProvider(): TelephonyManagerProvider = single("telephonyManagerProvider") { TelephonyManagerProvider(appContext, subscriptionIdProvider()) }
    fun telephonySubscriptions(): TelephonySubscriptions = single("telephonySubscriptions") { TelephonySubscriptions(telephonyManagerProvider()) }
    fun telephonyUpdaters(): TelephonyUpdaters = single("telephonyUpdaters") { TelephonyUpdaters(deviceSdk()) }
    fun appProcessInfo(): AppProcessInfo = single("appProcessInfo") { AppProcessInfo(appContext) }
    fun cellInfoRepository(): CellInfoRepository = single("cellInfoRepository") { CellInfoRepository() }
    /**
     * Seeded with defaults: MeasurementConfigMapper.DEFAULT, plus a scheduler config of a default
     * TaskConfig and DefaultTaskList.tasks. The same instance backs configurationStore,
     * dataLimitsRepository, taskScheduler and configLoader.
     */
    fun configRepository(): c_2 = single("configRepository") {
        c_2(SdkHolder.sdkComponent, SdkConfig(MeasurementConfigMapper.DEFAULT, TaskSchedulerConfig(TaskConfig(), DefaultTaskList.tasks, false)))
    }
    fun connectivityManager(): ConnectivityManager = service(Context.CONNECTIVITY_SERVICE)
    /**
     * Cached under its own key instead of the platform name, and always asked of the application
     * context.
     */
    fun wifiManager(): WifiManager = single("wifiManager") { appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }
    fun audioManager(): AudioManager = service(Context.AUDIO_SERVICE)
    fun powerStatus(): PowerManager = service(Context.POWER_SERVICE)
    fun configurationStore(): ConfigurationStore = single("configurationStore") { ConfigurationStore(configRepository()) }
    fun connectivityMonitor(): ConnectivityMonitor = single("connectivityMonitor") { ConnectivityMonitor(connectivityManager()) }
    /**
     * These three names all return the one ConnectivityMonitor.
     */
    fun defaultConnectivityMonitor(): ConnectivityMonitor = connectivityMonitor()
    fun networkCallbackMonitor(): ConnectivityMonitor = connectivityMonitor()
    fun networkCapabilitiesReader(): ConnectivityMonitor = connectivityMonitor()
    /**
     * jobResultsHistory, locationResultsStore and jobDataSource are aliases for this store. A
     * result saved through any of them is pending through all of them.
     */
    fun jobResultsStore(): JobResultsStore = single("jobResultsStore") { JobResultsStore() }
    fun jobResultsHistory(): JobResultsStore = jobResultsStore()
    fun locationResultsStore(): JobResultsStore = jobResultsStore()
    /**
     * Cached in _sentResultsRepository instead of the map, so a value already stored in that field
     * is returned. This path does not take single's lock.
     */
    fun sentResultsHistory(): SentResultsRepository = _sentResultsRepository ?: SentResultsRepository(clock()).also { _sentResultsRepository = it }
    fun dependenciesChecker(): DependenciesChecker = single("dependenciesChecker") { DependenciesChecker(0) }
    /**
     * Built on the cached dependenciesChecker, which it shares.
     */
    fun exoPlayerVersionChecker(): ExoPlayerVersionChecker = single("exoPlayerVersionChecker") { ExoPlayerVersionChecker(dependenciesChecker(), 1) }
    fun deviceStateRepository(): DeviceStateRepository = single("deviceStateRepository") { DeviceStateRepository(appContext, 1) }
    /**
     * Uses the same field caching, and shares trafficStatTagger with httpClientFactory.
     */
    fun connectionDetailsFetcher(): ConnectionDetailsFetcher = _connectionDetailsFetcher ?: ConnectionDetailsFetcher(trafficStatTagger()).also { _connectionDetailsFetcher = it }
    fun wifiInfoSource(): WifiManager = wifiManager()
    /**
     * Cached in _wifiScanInfoRepository. wifiInfoSource hands out the same WifiManager that this
     * repository uses.
     */
    fun wifiResultsReader(): WifiScanInfoRepository = _wifiScanInfoRepository ?: WifiScanInfoRepository(wifiManager()).also { _wifiScanInfoRepository = it }
    /**
     * One LocationRepository per locator.
     */
    fun locationRepository(): location.LocationRepository = single("locationRepository") { location.LocationRepository(appContext) }
    fun locationSettingsRepository(): LocationSettingsRepository = single("locationSettingsRepository") { LocationSettingsRepository(appContext) }
    fun sdkHttpClient(): c_2 = single("sdkHttpClient") { c_2(c_2(OkHttpClient())) }
    fun httpClientFactory(): Q1_2 = single("httpClientFactory") { Q1_2(sdkHttpClient(), trafficStatTagger()) }
    fun fiveGFieldSource(): TelephonyManagerProvider = telephonyManagerProvider()
    fun serviceStateSource(): c_2 = single("serviceStateSource") { c_2(deviceSdk()) }
    fun appBucketReader(): AppBucketReader = single("appBucketReader") { AppBucketReader(appContext, deviceSdk()) }
    fun resultsStore(): ResultsStore = single("resultsStore") { ResultsStore() }
    fun dataUsageReader(): DataUsageReader = single("dataUsageReader") { DataUsageReader() }
    fun jobResultDataMapper(): SendJobResultDataMapper = single("jobResultDataMapper") { SendJobResultDataMapper() }
    /**
     * Shares the one config repository.
     */
    fun dataLimitsRepository(): DataLimitsRepository = single("dataLimitsRepository") { DataLimitsRepository(configRepository()) }
    fun deviceIpRepository(): DeviceIpRepository = single("deviceIpRepository") { DeviceIpRepository() }
    /**
     * trafficStatsProvider returns this same instance.
     */
    fun trafficStatTagger(): c_2 = single("trafficStatTagger") { c_2() }
    fun trafficStatsProvider(): c_2 = trafficStatTagger()
    /**
     * Not cached: each call returns a new default factory.
     */
    fun threadFactory(): ThreadFactory = Executors.defaultThreadFactory()
    /**
     * crashReporter() is looked up when an exception arrives, so the handler always reports to the
     * cached reporter.
     */
    fun exceptionHandler(): Thread.UncaughtExceptionHandler = single("exceptionHandler") { Thread.UncaughtExceptionHandler { _, e -> crashReporter().reportException(e) } }
    fun deviceInstallationFactory(): DeviceInstallation = single("deviceInstallationFactory") { DeviceInstallation(appContext) }
    /**
     * One worker thread runs submitted tasks one at a time, in submission order.
     */
    fun executor(): java.util.concurrent.ExecutorService = single("executor") { Executors.newSingleThreadExecutor() }
    fun jobDataSource(): JobResultsStore = jobResultsStore()
    /**
     * Each kind of state source is its own cached instance. The phone one is built from the job
     * factory's telephony state provider.
     */
    fun powerStateDataSource(): StateDataSource = single("powerStateDataSource") { StateDataSource(appContext, StateDataSource.POWER) }
    fun batteryStateDataSource(): StateDataSource = single("batteryStateDataSource") { StateDataSource(appContext, StateDataSource.BATTERY) }
    fun screenStateDataSource(): StateDataSource = single("screenStateDataSource") { StateDataSource(appContext, StateDataSource.SCREEN) }
    fun phoneStateDataSource(): StateDataSource = single("phoneStateDataSource") {
        StateDataSource(jobFactory().createDefaultTelephonyStateProvider(), StateDataSource.PHONE)
    }
    fun triggerMonitor(): TriggerMonitor = single("triggerMonitor") { TriggerMonitor(appContext) }
    fun triggerGroupMapper(): TriggerGroupMapper = single("triggerGroupMapper") { TriggerGroupMapper() }
    fun triggerCallbackHolder(): TriggerCallbackHolder = single("triggerCallbackHolder") { TriggerCallbackHolder() }
    fun taskStore(): TaskStore = single("taskStore") { TaskStore() }
    /**
     * Creating the manager registers it as triggerCallbackHolder's callback, so the holder has a
     * callback only after taskManager() has been called once.
     */
    fun taskManager(): TaskManager = single("taskManager") { TaskManager(this).also { triggerCallbackHolder().callback = it } }
    /**
     * Each pipeline is made once, inside this singleton. The task store and the config repository
     * are the shared instances.
     */
    fun taskScheduler(): TaskScheduler = single("taskScheduler") {
        TaskScheduler(ShortPipeline(), LongPipeline(appContext), LongRunningPipeline(appContext), KeepAlivePipeline(), ExecutionChecker(),
            taskStore(), NetworkTrafficRepository(), configRepository())
    }

    // Applies configs from the SDK server; its slots hold what readJson and shouldRefresh cast them to.
    internal fun configLoader(): ConfigLoader = single("configLoader") {
        // The one mapper feeds both the client's delay mapper and the measurement mapper installed
        // on the config repository.
        val mapper = ConfigMapper(crashReporter(), 0)
        val logger = logging.CrashReporter(appContext)
        // client serves as the loader's configUpdater and as part of the mapper installed on the
        // config repository.
        val client = ConfigClient(configRepository(), c_2(CrossTaskDelayMapper(mapper), logger), jobFactory())
        (configRepository().r as SdkComponent).mapper = c_2(MeasurementConfigMapper(mapper), client)
        // All slots are filled inside apply while single's lock is held, so this accessor never
        // hands out a half-filled loader.
        ConfigLoader(0).apply {
            // One thread with an unbounded queue: config work runs one task at a time, and
            // submissions are never rejected.
            executor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
            // The config repository serves as both parser and store.
            configParser = configRepository()
            configStore = configRepository()
            // The one taskManager() instance fills both taskScheduler and taskFactory.
            taskScheduler = taskManager()
            triggerManager = jobFactory()
            // A new SystemClock, separate from the clock() singleton.
            clock = SystemClock()
            this.logger = logger
            taskFactory = taskManager()
            configUpdater = client
            // The same logger also serves as priorityListStore.
            priorityListStore = logger
            // A new ExcludedDevicesStore used by this loader alone.
            excludedDevicesStore = ExcludedDevicesStore(appContext)
        }
    }
    fun configJsonMapper(): ConfigOverrideJson = single("configJsonMapper") { ConfigOverrideJson() }

    /**
     * These fields are built when the locator is constructed, unlike the lazy accessors. The two
     * probes are separate instances.
     */
    @JvmField val primaryProbe = validation.PacketValidator()
    @JvmField val secondaryProbe = validation.PacketValidator()
    /**
     * Starts empty, and anyone holding the locator can change it.
     */
    @JvmField val serverList = ArrayList<String>()
    @JvmField val testSettings = TestSettings()
    /**
     * Built eagerly from appContext, unlike the other StateDataSource kinds, which wait for their
     * accessors.
     */
    @JvmField val carrierDataSource = StateDataSource(appContext, StateDataSource.CARRIER)
    @JvmField val appStateDataSource = AppLifecycleDataSource(appContext)

    /**
     * Public slots that stay null until assigned. Accessors fill only three of them: sent results,
     * connection details and Wi-Fi scans. The rest hold whatever a caller stores.
     */
    @JvmField var _appBucketTriggerDataSource: StateDataSource? = null
    @JvmField var _appLifecycleTriggerDataSource: AppLifecycleDataSource? = null
    /**
     * _assistant and _networkResource are independent of each other and of configurationStore(),
     * though all three hold a ConfigurationStore.
     */
    @JvmField var _assistant: ConfigurationStore? = null
    @JvmField var _assistantJobToBroadcastMapper: JobDataMapper? = null
    @JvmField var _audioStateTriggerDataSource: AudioStateDataSource? = null
    @JvmField var _batteryManager: BatteryManager? = null
    @JvmField var _batteryStatus: ComponentProvider? = null
    @JvmField var _cellTriggerDataSource: StateDataSource? = null
    @JvmField var _cellularConnectedStateTriggerDataSource: ConnectedStateDataSource? = null
    @JvmField var _configUpdater: ConfigUpdater? = null
    @JvmField var _connectionChangedTriggerDataSource: ConnectionChangedDataSource? = null
    /**
     * sentResultsHistory's twin: connectionDetailsFetcher fills this slot on its first call.
     */
    @JvmField var _connectionDetailsFetcher: ConnectionDetailsFetcher? = null
    @JvmField var _connectionSwitcherFactory: Q1_2? = null
    @JvmField var _dataUsageCollector: DataUsageCollector? = null
    @JvmField var _dataUsageLimitsMapper: DataUsageLimitsMapper? = null
    @JvmField var _dependencyVersion: b_2? = null
    @JvmField var _deviceBootTriggerDataSource: SystemEventDataSource? = null
    @JvmField var _deviceHardware: DeviceHardware? = null
    @JvmField var _deviceSettings: b_2? = null
    @JvmField var _deviceShutdownTriggerDataSource: SystemEventDataSource? = null
    @JvmField var _deviceWifiRepository: DeviceStateRepository? = null
    @JvmField var _dhcpStatus: b_2? = null
    @JvmField var _endpoints: Endpoints? = null
    @JvmField var _euiccInfo: ComponentProvider? = null
    @JvmField var _euiccManager: EuiccManager? = null
    @JvmField var _fiveGFieldDataCollectorFactory: c_2? = null
    @JvmField var _handlerThreadFactory: c_2? = null
    @JvmField var _hmacHeader: CrashReportingMapper? = null
    @JvmField var _jobResultsUploader: JobResultsUploader? = null
    @JvmField var _latencyResultItemMapper: ResultItemMapper? = null
    @JvmField var _liveVideoCheckerFactory: LiveVideoCheckerFactory? = null
    @JvmField var _locationExpiredDataSource: LocationExpiredDataSource? = null
    @JvmField var _locationHasImprovedDataSource: LocationHasImprovedDataSource? = null
    @JvmField var _locationSettingsUpdatedDataSource: LocationSettingsUpdatedDataSource? = null
    @JvmField var _mlvisFileCompressor: MlvisFileCompressor? = null
    @JvmField var _mlvisFileGenerator: ResultsStore? = null
    @JvmField var _mlvisUtils: MlvisUtils? = null
    @JvmField var _networkCapability: ComponentProvider? = null
    @JvmField var _networkConnectedTriggerDataSource: NetworkConnectedDataSource? = null
    @JvmField var _networkRegistrationInfoJson: DependenciesChecker? = null
    @JvmField var _networkResource: ConfigurationStore? = null
    @JvmField var _recipeEvaluator: RecipeEvaluator? = null
    @JvmField var _remoteUrlResponseMapper: RemoteUrlResponseMapper? = null
    @JvmField var _scheduleConfigJsonMapper: CrashReportingMapper? = null
    @JvmField var _sensorManager: SensorManager? = null
    /**
     * sentResultsHistory fills this slot on its first call and returns it from then on.
     */
    @JvmField var _sentResultsRepository: SentResultsRepository? = null
    @JvmField var _serviceStateDetectorFactory: Endpoints? = null
    @JvmField var _speedTestConfigMapper: CrashReportingMapper? = null
    /**
     * A separate slot from the clock() singleton.
     */
    @JvmField var _systemClockCompat: Clock? = null
    @JvmField var _testFactory: TestFactory? = null
    @JvmField var _triggerRegistryDataSource: TriggerRegistryDataSource? = null
    @JvmField var _tutLoggingThreadFactory: LoggingThreadFactory? = null
    @JvmField var _uploadJobDataMapper: JobDataMapper? = null
    @JvmField var _uploadProviderFactory: MeasurementComponents? = null
    @JvmField var _urlConnectionZipUploader: UrlConnectionZipUploader? = null
    @JvmField var _videoMeasurementResultMapper: i_2? = null
    @JvmField var _videoPlaybackLibrarySelector: ExoPlayerVersionChecker? = null
    @JvmField var _videoResourceGetterFactory: ComponentProvider? = null
    @JvmField var _wifiConnectedStateTriggerDataSource: ConnectedStateDataSource? = null
    @JvmField var _wifiInformationElementsExtractor: i_2? = null
    @JvmField var _wifiInformationElementsFormatter: ValueFormatter? = null
    @JvmField var _wifiOnOffTriggerDataSource: StateDataSource? = null
    /**
     * wifiResultsReader fills this slot on its first call and returns it from then on.
     */
    @JvmField var _wifiScanInfoRepository: WifiScanInfoRepository? = null
    @JvmField var _wifiScanTriggerDataSource: SystemEventDataSource? = null
    @JvmField var _wifiSsidMatcher: i_2? = null
}

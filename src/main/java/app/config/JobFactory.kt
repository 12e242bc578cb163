/*
 * Turns task configuration (job names, trigger names and task JSON) into runnable objects, wiring
 * each one from collaborators that the service locator hands out. Most helpers share one pattern:
 * read a backing field on the locator, and if it is null, build the object and store it there.
 * Later calls reuse those collaborators, while each job or trigger returned is a new object.
 * createJob and createTrigger dispatch on enum ordinals, so the order of the JobType and
 * TriggerType constants is part of the contract. registerTriggers and unregisterTriggers both hold
 * the lock of the single trigger registry, which keeps the registry, monitoring and data-source
 * callbacks in step. taskConfigFromJson and taskConfigToJson read and write the same key names.
 */
package app.config

import android.content.Context
import android.hardware.SensorManager
import android.os.BatteryManager
import android.telephony.TelephonyManager
import android.telephony.euicc.EuiccManager
import app.assistant.AssistantJob
import app.assistant.RecipeEvaluator
import app.cellidentity.CellIdentityMapper
import app.cellscan.CellScanJob
import app.components.MeasurementComponents
import app.connectivity.SubscriptionIdProvider
import app.datasource.AudioStateDataSource
import app.datasource.BroadcastNetworkConnectedDataSource
import app.datasource.CallbackNetworkConnectedDataSource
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
import app.domain.DataUsageLimits
import app.domain.TaskItem
import app.domain.TriggerCallback
import app.endpoint.Endpoints
import app.error.JsonErrors
import app.formatter.ValueFormatter
import app.hardware.DeviceHardware
import app.job.AuxiliaryJob
import app.job.CleanupJob
import app.job.ConnectivityJob
import app.job.CoreJob
import app.job.DeviceInfoJob
import app.job.DownloadTestJob
import app.job.JobType
import app.job.LocationJob
import app.job.MlvisLogsJob
import app.job.PacketLossJob
import app.job.PacketTestJob
import app.job.ResponseJob
import app.job.SendResultsJob
import app.job.ServerResponseJob
import app.measurement.SpeedTestJob
import app.job.StatusJob
import app.job.TracerouteJob
import app.job.TransferJob
import app.job.UsageJob
import app.job.UtilityJob
import app.job.VideoJob
import app.job.WifiInfoJob
import app.job.WifiScanJob
import app.jobcore.Job
import app.json.JsonExtensions
import app.limits.DataUsageLimitsMapper
import app.location.LocationDataSource
import app.locator.LoggingThreadFactory
import app.locator.ServiceLocator
import app.locator.ServiceLocatorImpl
import app.mapper.JobDataMapper
import app.mapper.ResultItemMapper
import app.measurement.MlvisUtils
import app.measurement.ServiceStateDetector
import app.media.BandwidthMapper
import app.media.BufferingMapper
import app.media.ErrorMapper
import app.media.Media3VersionChecker
import app.media.PlaybackStateMapper
import app.model.ConfigOverride
import app.model.ScheduleConfig
import app.model.SdkConfig
import app.model.TaskConfig
import app.monitor.TriggerGroup
import app.persistence.MlvisFileCompressor
import app.persistence.ResultsStore
import app.playback.PlayerAnalyticsFactory
import app.playback.PlayerListenerFactory
import app.playback.PlayerProvider
import app.player.ExoPlayerVersionChecker
import app.repository.SensorReader
import app.repository.TaskStore
import app.runner.TestRunner
import app.schedule.ScheduleType
import app.sdkinfo.SdkVersionInfo
import app.settings.AppStatusMode
import app.settings.ConfigUpdater
import app.store.ConfigurationStore
import app.telephony.SubscriptionTelephony
import app.telephony.TelephonyStateProvider
import app.test.TestFactory
import app.time.Clock
import app.traffic.ConnectionDetailsFetcher
import app.trigger.AppBucketType
import app.trigger.AppLifecycleDataSource
import app.trigger.AppLifecycleTrigger
import app.trigger.AudioTriggerType
import app.trigger.BatteryState
import app.trigger.CarrierTriggerType
import app.trigger.CellTriggerType
import app.trigger.CellularConnectionState
import app.trigger.ConnectionChangedDataSource
import app.trigger.ConnectionChangedType
import app.trigger.EventTrigger
import app.trigger.LocationSettingsState
import app.trigger.LocationState
import app.trigger.NetworkConnectedType
import app.trigger.PhoneStateTriggerType
import app.trigger.PowerState
import app.trigger.ScreenState
import app.trigger.StateTrigger
import app.trigger.TriggerRegistryDataSource
import app.trigger.TriggerType
import app.trigger.WifiConnectionState
import app.trigger.WifiConnectionTrigger
import app.trigger.WifiOnOffState
import app.trigger.WifiScanState
import app.triggerbase.Trigger
import app.upload.UrlConnectionZipUploader
import app.uploader.JobResultsUploader
import app.usage.DataUsageCollector
import app.video.LiveVideoCheckerFactory
import app.video.RemoteUrlResponseMapper
import com.google.android.gms.internal.measurement.Q1_2
import com.google.android.gms.internal.measurement.b_2
import com.raltatia.sdk.common.measurements.base.CellInfoUpdater
import com.raltatia.sdk.common.measurements.base.ServiceStateUpdater
import com.raltatia.sdk.common.measurements.base.SignalStrengthUpdater
import com.raltatia.sdk.data.job.result.mapper.SendJobResultDataMapper
import com.raltatia.sdk.data.repository.DeviceConnectionRepository
import com.raltatia.sdk.data.traceroute.Traceroute
import io.sentry.hints.i_2
import io.sentry.internal.debugmeta.c_2
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

// Builds jobs, triggers and task configs from the dependencies held by the service locator
class JobFactory(
    @JvmField val serviceLocator: ServiceLocator,
    role: Int
) {

    companion object {
        /**
         * Builds the reserved name for a job started by hand by adding a prefix and lowercasing
         * with Locale.US, so the result does not depend on the device language. For example,
         * "SpeedTest" gives "manual-sdk-job-speedtest".
         */
        @JvmStatic
        fun manualJobName(name: String): String = "manual-sdk-job-$name".lowercase(Locale.US)

        /**
         * Registers each trigger, starts monitoring it and makes sure its data source reports to
         * the shared trigger callback. It is the counterpart of unregisterTriggers: triggers
         * started here are only stopped there once no task uses them.
         */
        @JvmStatic
        fun registerTriggers(factory: JobFactory, triggers: List<Trigger>) {
            // The whole batch runs under the registry's monitor, the same lock unregisterTriggers
            // holds, so a register and an unregister never interleave over the same triggers.
            synchronized(factory.triggerRegistry()) {
                for (trigger in triggers) {
                    val registry = factory.triggerRegistry()
                    // The trigger map has its own lock as well. Only the first trigger of a given
                    // type is stored. A later trigger of the same type leaves the stored entry in
                    // place but still goes through monitoring and callback setup below.
                    val isRegistered = synchronized(registry.triggers) {
                        registry.triggers[trigger.type()] != null
                    }
                    if (!isRegistered) {
                        val registryToUpdate = factory.triggerRegistry()
                        synchronized(registryToUpdate.triggers) {
                            registryToUpdate.triggers[trigger.type()] = trigger
                        }
                    }
                    // Monitoring starts for every trigger in the list, whether or not its type was
                    // already in the registry.
                    factory.serviceLocator.triggerMonitor().startMonitoring(trigger)
                    val locationRepository = factory.serviceLocator.locationRepository()
                    // The location-improved trigger depends on live location updates, so the
                    // location data source is started here. unregisterTriggers stops it again when
                    // the trigger's group is no longer in use.
                    when (trigger.type()) {
                        TriggerType.LOCATION_HAS_IMPROVED ->
                            (locationRepository.locationDataSource as LocationDataSource).startUpdates()
                        else -> Unit
                    }
                    // A callback already set on the data source is kept. Only a data source with
                    // no callback gets the holder's callback, and that callback may itself be
                    // null.
                    if (trigger.dataSource.callback() == null) {
                        val callbackName =
                            if (factory.serviceLocator.triggerCallbackHolder().callback as TriggerCallback? != null) {
                                TriggerCallback::class.java.simpleName
                            } else {
                                null
                            }
                        trigger.dataSource.setCallback(
                            factory.serviceLocator.triggerCallbackHolder().callback as TriggerCallback?
                        )
                    }
                }
            }
        }
    }

    /**
     * Removes triggers that no other task still needs. For each trigger, uses are counted over
     * scheduled and running tasks. The trigger is removed when the count is exactly 1 or when
     * force is true. For example, a trigger shared by two scheduled tasks counts 2 and is kept
     * unless forced; a count of 0 is also skipped without force.
     */
    fun unregisterTriggers(triggers: List<Trigger>, force: Boolean) {
        synchronized(triggerRegistry()) {
            for (trigger in triggers) {
                val taskStore = serviceLocator.taskStore() as TaskStore
                // Both task lists are counted under the task store's lock, so neither changes
                // between the two counts.
                val usageCount = synchronized(taskStore.lock) {
                    taskStore.countTriggerUsages(taskStore.scheduledTasks.all(), trigger) +
                        taskStore.countTriggerUsages(taskStore.runningTasks(), trigger)
                }
                if (usageCount != 1 && !force) {
                    continue
                }
                // Removal is by type, so whatever trigger is stored under this type leaves the
                // registry, even if it is a different object from the one passed in.
                val registry = triggerRegistry()
                synchronized(registry.triggers) {
                    registry.triggers.remove(trigger.type())
                }
                // Monitoring is stopped per group. If a trigger's type maps to no group, it leaves
                // the registry here, but its monitoring and location updates are left as they are.
                val group = serviceLocator.triggerGroupMapper().groupFor(trigger.type())
                if (group != null) {
                    val activeGroups = ArrayList<TriggerGroup>()
                    // Groups are collected from the triggers still registered after the removal
                    // above. The removed trigger's group therefore only appears if another
                    // registered trigger maps to it.
                    for (registeredTrigger in triggerRegistry().registeredTriggers()) {
                        val registeredGroup = serviceLocator.triggerGroupMapper().groupFor(registeredTrigger.type())
                        if (registeredGroup != null) {
                            activeGroups.add(registeredGroup)
                        }
                    }
                    // Stop monitoring only when no remaining trigger shares the group
                    if (!activeGroups.toSet().contains(group)) {
                        serviceLocator.triggerMonitor().stopMonitoring(trigger)
                        // Location updates were started in registerTriggers for the
                        // location-improved type; they are stopped only on this path, once the
                        // group has no other member.
                        val locationRepository = serviceLocator.locationRepository()
                        when (trigger.type()) {
                            TriggerType.LOCATION_HAS_IMPROVED ->
                                (locationRepository.locationDataSource as LocationDataSource).stopUpdates()
                            else -> Unit
                        }
                    }
                }
                // The callback is cleared for every trigger that passed the usage check, including
                // one whose monitoring stays on because another trigger shares its group.
                trigger.dataSource.setCallback(null)
            }
        }
    }

    /**
     * Returns a copy of the task that is ready to run. Each job is rebuilt from its name through
     * the locator's job factory, so no job object carries over from an earlier run. Names that no
     * longer map to a JobType are dropped; a task with one known and one unknown job name comes
     * back with a single job.
     */
    fun prepareTask(task: TaskItem): TaskItem {
        val locator = serviceLocator
        locator.clock()
        val currentTimeMillis = System.currentTimeMillis()
        val jobs = ArrayList<Job>()
        for (job in task.jobs) {
            val freshJob = locator.jobFactory().createJobByName(job.name(), task.name)
            if (freshJob != null) {
                jobs.add(freshJob)
            }
        }
        // The id becomes the current wall-clock time in milliseconds, so two preparations in the
        // same millisecond get the same id. copy keeps every other field of the task.
        var preparedTask = task.copy(id = currentTimeMillis, jobs = jobs)
        // Event-based schedules are marked to run when their trigger fires. Other schedule types
        // keep their executeOnTrigger value unchanged.
        if (task.schedule.scheduleType == ScheduleType.EVENT_BASED) {
            task.summary()
            preparedTask = preparedTask.copy(schedule = task.schedule.copy(executeOnTrigger = true))
        }
        return preparedTask
    }

    /**
     * Builds a state provider bound to one subscription. General collaborators come from the
     * locator. The locator's telephony updaters are bundled with the given SubscriptionTelephony
     * into MeasurementComponents. The telephony settings come from the current SdkConfig. A null
     * telephonyManager is passed on as it is.
     */
    fun createTelephonyStateProvider(
        telephonyManager: TelephonyManager?,
        subscriptionTelephony: SubscriptionTelephony,
        subscriptionId: Int
    ): TelephonyStateProvider {
        val locator = serviceLocator
        val deviceSdk = locator.deviceSdk()
        val permissionChecker = locator.permissionChecker()
        val subscriptionIdProvider = locator.subscriptionIdProvider()
        val networkStateRepository = locator.networkStateRepository()
        val appProcessInfo = locator.appProcessInfo()
        val updaters = locator.telephonyUpdaters()
        // The updater holder exposes its members untyped, and each is cast here. If the holder
        // carries another type, the cast throws ClassCastException before any provider is built.
        val signalStrengthUpdater = updaters.signalStrengthUpdater as SignalStrengthUpdater
        val dependency = updaters.dependency as c_2
        val updaterSdk = updaters.deviceSdk as app.locator.DeviceSdk
        val cellInfoUpdater = updaters.cellInfoUpdater as CellInfoUpdater
        val serviceStateUpdater = updaters.serviceStateUpdater as ServiceStateUpdater
        val components = MeasurementComponents(
            subscriptionTelephony, cellInfoUpdater, dependency, updaterSdk, signalStrengthUpdater, serviceStateUpdater
        )
        val cellInfoRepository = locator.cellInfoRepository()
        // The telephony config is read from the repository's current SdkConfig each time a
        // provider is built; it is not cached by this factory.
        val telephonyConfig = (locator.configRepository().s as SdkConfig).measurementConfig.telephonyConfig
        val contentResolver = locator.context().contentResolver
        val packageManager = locator.context().packageManager
        val connectivityManager = locator.connectivityManager()
        return TelephonyStateProvider(
            deviceSdk, appProcessInfo, telephonyManager, permissionChecker, subscriptionIdProvider,
            subscriptionTelephony, networkStateRepository, components, cellInfoRepository, subscriptionId,
            telephonyConfig, contentResolver, packageManager, connectivityManager
        )
    }

    /**
     * Resolves the default subscription id and looks up its TelephonyManager by that id, which may
     * be null. It then builds a provider for that subscription through
     * createTelephonyStateProvider. testFactory and the cell trigger data source both depend on
     * this.
     */
    fun createDefaultTelephonyStateProvider(): TelephonyStateProvider {
        val locator = serviceLocator
        val provider = locator.telephonyManagerProvider()
        val subscriptionId = (provider.dependency as SubscriptionIdProvider).defaultSubscriptionId()
        val telephonyManager = provider.telephonyManagers()[subscriptionId] as TelephonyManager?
        val (id, manager) = Pair(subscriptionId, telephonyManager)
        return createTelephonyStateProvider(manager, locator.telephonySubscriptions().forSubscription(id), id)
    }

    /**
     * All four location-settings trigger types share one data source cached on the locator; the
     * triggers differ only in the state they wait for.
     */
    fun createLocationSettingsTrigger(state: LocationSettingsState): StateTrigger {
        val locator = serviceLocator
        val dataSource = locator._locationSettingsUpdatedDataSource
            ?: LocationSettingsUpdatedDataSource(locator.locationSettingsRepository())
                .also { locator._locationSettingsUpdatedDataSource = it }
        return StateTrigger(state, dataSource)
    }

    /**
     * Builds a job that uploads stored results of the given types. The uploader, together with its
     * endpoints, sent-results repository, mappers and header builder, is built once and stored on
     * the locator, so every send job shares it. The job object itself is new on each call.
     */
    fun createSendResultsJob(type: JobType, resultTypes: List<String>, taskName: String): SendResultsJob {
        val locator = serviceLocator
        val configurationStore = locator.configurationStore()
        val crashReporter = locator.crashReporter()
        val clock = locator.clock()
        val jobResultHandler = locator.jobResultHandler()
        // Each collaborator of the uploader is also cached on its own field, so it is reused even
        // when only the uploader field was empty.
        val uploader = locator._jobResultsUploader ?: run {
            val endpoints = locator._endpoints
                ?: Endpoints(locator.configurationStore()).also { locator._endpoints = it }
            val jobResultsStore = locator.jobResultsStore()
            val sentResultsRepository = locator._sentResultsRepository
                ?: SentResultsRepository(locator.clock()).also { locator._sentResultsRepository = it }
            val uploadJobDataMapper = locator._uploadJobDataMapper
                ?: JobDataMapper(3).also { locator._uploadJobDataMapper = it }
            val jobResultDataMapper = locator.jobResultDataMapper()
            val hmacHeader = locator._hmacHeader
                ?: CrashReportingMapper(locator.crashReporter(), 20).also { locator._hmacHeader = it }
            val sdkHttpClient = locator.sdkHttpClient()
            val componentProvider = ComponentProvider(27)
            JobResultsUploader(
                endpoints, jobResultsStore, sentResultsRepository, uploadJobDataMapper, jobResultDataMapper,
                hmacHeader, componentProvider, sdkHttpClient
            )
        }.also { locator._jobResultsUploader = it }
        // These repositories come from locator getters on each call and are handed to the job next
        // to the shared uploader.
        val deviceStateRepository = locator.deviceStateRepository()
        val dataLimitsRepository = locator.dataLimitsRepository()
        val jobResultsStore = locator.jobResultsStore()
        val networkStateRepository = locator.networkStateRepository()
        return SendResultsJob(
            configurationStore, deviceStateRepository, uploader, crashReporter, clock, dataLimitsRepository,
            jobResultsStore, networkStateRepository, resultTypes, type, jobResultHandler, taskName
        )
    }

    /**
     * One data source shared by the three AppLifecycleTrigger variants in createTrigger; it is
     * built from the application on first use.
     */
    fun appLifecycleDataSource(): AppLifecycleDataSource {
        val locator = serviceLocator
        return locator._appLifecycleTriggerDataSource
            ?: AppLifecycleDataSource(locator.application()).also { locator._appLifecycleTriggerDataSource = it }
    }

    /**
     * Shared by the cellular connected and disconnected triggers. wifiConnectedStateDataSource
     * builds the same class with a different last argument and keeps it in its own field, so the
     * two never share an instance.
     */
    fun cellularConnectedStateDataSource(): ConnectedStateDataSource {
        val locator = serviceLocator
        return locator._cellularConnectedStateTriggerDataSource
            ?: ConnectedStateDataSource(locator.networkStateRepository(), locator.defaultConnectivityMonitor(), 0)
                .also { locator._cellularConnectedStateTriggerDataSource = it }
    }

    /**
     * Cached on the locator and shared by the download and speed test jobs.
     */
    fun connectionSwitcherFactory(): Q1_2 {
        val locator = serviceLocator
        return locator._connectionSwitcherFactory
            ?: Q1_2(locator.networkStateRepository(), locator.telephonyFactory())
                .also { locator._connectionSwitcherFactory = it }
    }

    /**
     * The only lazy getter here that checks and stores under a lock, the locator's monitor, so
     * every caller gets the same registry object. registerTriggers and unregisterTriggers then
     * lock on that object.
     */
    fun triggerRegistry(): TriggerRegistryDataSource {
        val locator = serviceLocator
        synchronized(locator) {
            return locator._triggerRegistryDataSource
                ?: TriggerRegistryDataSource(0).also { locator._triggerRegistryDataSource = it }
        }
    }

    /**
     * Picks the subscription that measurements should use. When the configured selection mode is
     * 1, the default subscription is returned without checking its data state. Otherwise,
     * subscriptions are walked in the map's insertion order, and the first whose data state is
     * DATA_CONNECTED wins. If none matches, the result is null, and callers such as
     * serviceStateDetector pass that null on.
     */
    fun dataConnectedTelephony(): SubscriptionTelephony? {
        val locator = serviceLocator
        if ((locator.configRepository().s as SdkConfig).measurementConfig.subscriptionConfig.selectionMode == 1) {
            return locator.telephonySubscriptions()
                .forSubscription(locator.subscriptionIdProvider().defaultSubscriptionId())
        }
        for (entry in (locator.telephonySubscriptions().bySubscription as LinkedHashMap<*, *>).values) {
            val subscriptionTelephony = entry as SubscriptionTelephony
            var dataState: Int? = null
            // A SecurityException from the read leaves dataState null, so that subscription fails
            // the check below and the loop moves on. A null telephonyManager has the same effect
            // through the safe call.
            try {
                dataState = subscriptionTelephony.telephonyManager?.dataState
            } catch (e: SecurityException) {
                // Without permission this subscription is skipped
            }
            if (dataState == TelephonyManager.DATA_CONNECTED) {
                return subscriptionTelephony
            }
        }
        return null
    }

    /**
     * Shared by the core and cell scan jobs; built once from the locator's field source and SDK
     * info.
     */
    fun fiveGFieldDataCollectorFactory(): c_2 {
        val locator = serviceLocator
        return locator._fiveGFieldDataCollectorFactory
            ?: c_2(locator.fiveGFieldSource(), locator.deviceSdk())
                .also { locator._fiveGFieldDataCollectorFactory = it }
    }

    /**
     * Builds a new job of the given type for the named task. The branch is chosen by type.ordinal,
     * not by name, so inserting or reordering JobType constants changes which job each value
     * builds. The numbers below must track the enum. Collaborators are cached on a locator, but
     * every call returns a fresh job. One ordinal throws IllegalArgumentException because its type
     * cannot be built here, and an ordinal with no branch throws NoWhenBranchMatchedException.
     */
    fun createJob(type: JobType, taskName: String): Job {
        val locator = serviceLocator
        val job: Job = when (type.ordinal) {
            0 -> {
                // This branch reads from and caches on the global ServiceLocatorImpl.instance
                // rather than serviceLocator. When the two differ, the ConfigUpdater and its
                // collaborators live on the global instance.
                val sdkLocator = ServiceLocatorImpl.instance
                // The config updater and every collaborator it needs are built only once. Later
                // jobs of this type share it and only add their own clock and result handler.
                val configUpdater = sdkLocator._configUpdater ?: run {
                    val configurationStore = sdkLocator.configurationStore()
                    val connectivityMonitor = sdkLocator.connectivityMonitor()
                    val endpoints = sdkLocator._endpoints
                        ?: Endpoints(sdkLocator.configurationStore()).also { sdkLocator._endpoints = it }
                    val configRepository = sdkLocator.configRepository()
                    val deviceSdk = sdkLocator.deviceSdk()
                    val deviceHardware = sdkLocator._deviceHardware
                        ?: DeviceHardware(sdkLocator.deviceSdk(), 18).also { sdkLocator._deviceHardware = it }
                    val sentResultsHistory = sdkLocator.sentResultsHistory()
                    val appProcessInfo = sdkLocator.appProcessInfo()
                    // The dependency-version holder gets its own cache field, separate from the
                    // updater, and is filled from the dependency and player version checkers.
                    val dependencyVersion = sdkLocator._dependencyVersion ?: run {
                        val dependenciesChecker = sdkLocator.dependenciesChecker()
                        val exoPlayerVersionChecker = sdkLocator.exoPlayerVersionChecker()
                        Media3VersionChecker(sdkLocator.dependenciesChecker())
                        b_2().apply {
                            c = dependenciesChecker
                            r = exoPlayerVersionChecker
                        }
                    }.also { sdkLocator._dependencyVersion = it }
                    val dependenciesChecker = sdkLocator.dependenciesChecker()
                    val deviceStateRepository = sdkLocator.deviceStateRepository()
                    val telephonyFactory = sdkLocator.telephonyFactory()
                    val connectionDetailsFetcher = sdkLocator.connectionDetailsFetcher()
                    val crashReporter = sdkLocator.crashReporter()
                    val componentProvider = ComponentProvider(27)
                    val wifiInfoSource = sdkLocator.wifiInfoSource()
                    val locationRepository = sdkLocator.locationRepository()
                    val serviceEndpoints = Endpoints(5)
                    val sdkHttpClient = sdkLocator.sdkHttpClient()
                    ConfigUpdater(
                        configurationStore, connectivityMonitor, endpoints, configRepository, deviceSdk,
                        deviceHardware, sentResultsHistory, appProcessInfo, dependencyVersion, dependenciesChecker,
                        deviceStateRepository, telephonyFactory, connectionDetailsFetcher, crashReporter,
                        componentProvider, wifiInfoSource, locationRepository, serviceEndpoints, sdkHttpClient
                    )
                }.also { sdkLocator._configUpdater = it }
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                UtilityJob(configUpdater, clock, jobResultHandler, taskName)
            }
            1 -> {
                // The core job takes the widest set of device readers. Most are cached on the
                // injected locator; the cell-identity mappers, sensor manager and data usage
                // reader come from the global instance.
                val deviceSdk = locator.deviceSdk()
                val appProcessInfo = locator.appProcessInfo()
                val locationRepository = locator.locationRepository()
                val networkStateRepository = locator.networkStateRepository()
                val subscriptionIdProvider = locator.subscriptionIdProvider()
                val telephonyManagerProvider = locator.telephonyManagerProvider()
                val telephonySubscriptions = locator.telephonySubscriptions()
                val telephonyFactory = locator.telephonyFactory()
                val permissionChecker = locator.permissionChecker()
                // Device settings are built once from the content resolver and SDK info, then
                // cached.
                val deviceSettings = locator._deviceSettings ?: run {
                    val contentResolver = locator.context().contentResolver
                    val settingsSdk = locator.deviceSdk()
                    b_2().apply {
                        c = contentResolver
                        r = settingsSdk
                    }
                }.also { locator._deviceSettings = it }
                val sdkVersionCode = SdkVersionInfo.currentCode()
                val appBucketReader = locator.appBucketReader()
                val fiveGFieldCollectorFactory = fiveGFieldDataCollectorFactory()
                val wifiResultsReader = locator.wifiResultsReader()
                // The DHCP status holder and the network capability reader are built once and
                // reused by later core jobs.
                val dhcpStatus = locator._dhcpStatus
                    ?: b_2(locator.wifiManager(), locator.permissionChecker()).also { locator._dhcpStatus = it }
                val clock = locator.clock()
                val networkCapability = networkCapability()
                // Battery status is built once. The BatteryManager system service it wraps is
                // fetched from the context and cached on a field of its own.
                val batteryStatus = locator._batteryStatus ?: run {
                    val context = locator.context()
                    val batteryManager = locator._batteryManager
                        ?: (locator.context().getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                            .also { locator._batteryManager = it }
                    val batterySdk = locator.deviceSdk()
                    ComponentProvider(2, false).apply {
                        this.context = context
                        this.batteryManager = batteryManager
                        this.deviceSdk = batterySdk
                    }
                }.also { locator._batteryStatus = it }
                val locationSettingsRepository = locator.locationSettingsRepository()
                val jobResultsHistory = locator.jobResultsHistory()
                // eUICC details are only set up when the SDK reports eUICC support. Otherwise the
                // field stays null and the core job receives null. The EuiccManager comes from the
                // application context and is cached separately, so it is fetched at most once.
                if (locator._euiccInfo == null && locator.deviceSdk().supportsEuicc()) {
                    if (locator._euiccManager == null && locator.deviceSdk().supportsEuicc()) {
                        locator._euiccManager =
                            locator.context().applicationContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager?
                    }
                    val euiccManager = locator._euiccManager
                    val euiccSdk = locator.deviceSdk()
                    val packageManager = locator.context().packageManager
                    locator._euiccInfo = ComponentProvider(euiccManager, euiccSdk, packageManager)
                }
                val euiccInfo = locator._euiccInfo
                val resultsStore = locator.resultsStore()
                // The data usage collector is built once and cached. Its Clock is created inside
                // it here, not taken from the locator's clock.
                val dataUsageCollector = locator._dataUsageCollector
                    ?: DataUsageCollector(locator.dataUsageReader(), Clock(6)).also { locator._dataUsageCollector = it }
                val sdkLocator = ServiceLocatorImpl.instance
                // Six CellIdentityMapper instances, one per constructor value used here, are built
                // together and stored on the global instance as a single object, so later core
                // jobs skip the whole block.
                val networkRegistrationInfoJson = sdkLocator._networkRegistrationInfoJson ?: run {
                    val mapperSdk = sdkLocator.deviceSdk()
                    val lteMapper = CellIdentityMapper(mapperSdk, 2)
                    val gsmMapper = CellIdentityMapper(mapperSdk, 1)
                    val wcdmaMapper = CellIdentityMapper(mapperSdk, 5)
                    val tdscdmaMapper = CellIdentityMapper(mapperSdk, 4)
                    val cdmaMapper = CellIdentityMapper(mapperSdk, 0)
                    val nrMapper = CellIdentityMapper(mapperSdk, 3)
                    val cellIdentityMappers = MeasurementComponents().apply {
                        this.lteMapper = lteMapper
                        this.gsmMapper = gsmMapper
                        this.wcdmaMapper = wcdmaMapper
                        this.tdscdmaMapper = tdscdmaMapper
                        this.cdmaMapper = cdmaMapper
                        this.nrMapper = nrMapper
                    }
                    DependenciesChecker(7).apply { mapper = cellIdentityMappers }
                }.also { sdkLocator._networkRegistrationInfoJson = it }
                val audioManager = sdkLocator.audioManager()
                val connectionRepository = locator.connectionRepository()
                val powerStatus = locator.powerStatus()
                val networkCapabilitiesReader = locator.networkCapabilitiesReader()
                val context = locator.context()
                // The SensorManager system service is cached on the global instance. The
                // SensorReader wrapping it is new for each core job.
                val sensorManager = sdkLocator._sensorManager
                    ?: (sdkLocator.context().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
                        .also { sdkLocator._sensorManager = it }
                val sensorClock = locator.clock()
                val sensorReader = SensorReader(sensorManager, sensorClock)
                // The wifi device-state repository is cached on the locator and reused by every
                // core job.
                val deviceWifiRepository = locator._deviceWifiRepository
                    ?: DeviceStateRepository(locator.wifiInfoSource(), 0).also { locator._deviceWifiRepository = it }
                val jobResultHandler = locator.jobResultHandler()
                val dataUsageReader = sdkLocator.dataUsageReader()
                CoreJob(
                    deviceSdk, appProcessInfo, locationRepository, networkStateRepository, subscriptionIdProvider,
                    telephonyManagerProvider, telephonySubscriptions, telephonyFactory, permissionChecker,
                    deviceSettings, sdkVersionCode, appBucketReader, fiveGFieldCollectorFactory, wifiResultsReader,
                    dhcpStatus, clock, networkCapability, batteryStatus, locationSettingsRepository,
                    jobResultsHistory, euiccInfo, resultsStore, dataUsageCollector, networkRegistrationInfoJson,
                    audioManager, connectionRepository, powerStatus, networkCapabilitiesReader, context,
                    sensorReader, deviceWifiRepository, dataUsageReader, jobResultHandler, taskName
                )
            }
            // The cell scan job reuses the 5G collector factory and network capability reader that
            // the core job also uses.
            34 -> {
                val networkStateRepository = locator.networkStateRepository()
                val telephonyManagerProvider = locator.telephonyManagerProvider()
                val telephonySubscriptions = locator.telephonySubscriptions()
                val fiveGFieldCollectorFactory = fiveGFieldDataCollectorFactory()
                val clock = locator.clock()
                val networkCapability = networkCapability()
                val jobResultHandler = locator.jobResultHandler()
                CellScanJob(
                    networkStateRepository, telephonyManagerProvider, telephonySubscriptions,
                    fiveGFieldCollectorFactory, clock, networkCapability, jobResultHandler, taskName
                )
            }
            // The test jobs from here on follow one wiring: a cached test factory, shared mappers
            // and server selector, a new TestRunner, and a new ServiceStateDetector bound to
            // whichever subscription currently has data.
            3 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val speedTestConfigMapper = speedTestConfigMapper()
                val latencyResultItemMapper = latencyResultItemMapper()
                val jobResultSaver = locator.jobResultSaver()
                val telephonyFactory = locator.telephonyFactory()
                val networkStateRepository = locator.networkStateRepository()
                val connectionSwitcherFactory = connectionSwitcherFactory()
                val serviceStateDetector = serviceStateDetector()
                val clock = locator.clock()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val connectionRepository = locator.connectionRepository()
                val jobResultHandler = locator.jobResultHandler()
                DownloadTestJob(
                    jobResultHandler, jobResultSaver, latencyResultItemMapper, networkStateRepository,
                    serverSelector, serviceStateDetector, speedTestConfigMapper, telephonyFactory, testRunner,
                    connectionRepository, clock, context, connectionSwitcherFactory, taskName, testFactory
                )
            }
            4 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val speedTestConfigMapper = speedTestConfigMapper()
                val latencyResultItemMapper = latencyResultItemMapper()
                val jobResultSaver = locator.jobResultSaver()
                val telephonyFactory = locator.telephonyFactory()
                val networkStateRepository = locator.networkStateRepository()
                val clock = locator.clock()
                val connectionSwitcherFactory = connectionSwitcherFactory()
                val serviceStateDetector = serviceStateDetector()
                val crashReporter = locator.crashReporter()
                val connectionRepository = locator.connectionRepository()
                val serverSelector = locator.serverSelector()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val jobResultHandler = locator.jobResultHandler()
                SpeedTestJob(
                    context, testFactory, speedTestConfigMapper, latencyResultItemMapper, jobResultSaver,
                    telephonyFactory, networkStateRepository, clock, connectionSwitcherFactory, serviceStateDetector,
                    crashReporter, testRunner, serverSelector, connectionRepository, jobResultHandler, taskName
                )
            }
            5 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val networkStateRepository = locator.networkStateRepository()
                val telephonyFactory = locator.telephonyFactory()
                val speedTestConfigMapper = speedTestConfigMapper()
                val latencyResultItemMapper = latencyResultItemMapper()
                val jobResultSaver = locator.jobResultSaver()
                val clock = locator.clock()
                val connectionSwitcherFactory = connectionSwitcherFactory()
                val serviceStateDetector = serviceStateDetector()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val connectionRepository = locator.connectionRepository()
                val jobResultHandler = locator.jobResultHandler()
                SpeedTestJob(
                    jobResultHandler, jobResultSaver, latencyResultItemMapper, networkStateRepository,
                    serverSelector, serviceStateDetector, speedTestConfigMapper, telephonyFactory, testRunner,
                    connectionRepository, clock, context, connectionSwitcherFactory, taskName, testFactory
                )
            }
            // The three send-results types call one builder and differ only in the result types
            // they pass: an empty list, the daily results, or the results named after this task.
            6 -> createSendResultsJob(JobType.SEND_RESULTS, emptyList(), taskName)
            7 -> {
                val resultTypes = listOf("daily")
                createSendResultsJob(JobType.SEND_DAILY_RESULTS, resultTypes, taskName)
            }
            8 -> {
                val resultTypes = listOf(taskName)
                createSendResultsJob(JobType.SEND_TASK_RESULTS, resultTypes, taskName)
            }
            // LocationJob is given the type's own enum name and false. The branch for ordinals 9
            // and 11 builds the same class with true.
            10 -> {
                val typeName = type.name
                val jobResultHandler = locator.jobResultHandler()
                val locationRepository = locator.locationRepository()
                val clock = locator.clock()
                LocationJob(typeName, false, locationRepository, clock, jobResultHandler, taskName)
            }
            // This UtilityJob overload takes the location repository and results store. The
            // branches for ordinals 0 and 35 use other overloads of the same class.
            23 -> {
                val clock = locator.clock()
                val locationRepository = locator.locationRepository()
                val resultsStore = locator.resultsStore()
                val jobResultHandler = locator.jobResultHandler()
                UtilityJob(clock, locationRepository, resultsStore, jobResultHandler, taskName)
            }
            24 -> {
                val clock = locator.clock()
                val locationRepository = locator.locationRepository()
                val resultsStore = locator.resultsStore()
                val jobResultHandler = locator.jobResultHandler()
                val jobDataSource = locator.jobDataSource()
                AuxiliaryJob(clock, locationRepository, resultsStore, jobDataSource, jobResultHandler, taskName)
            }
            // The assistant and its recipe evaluator are each built once. The evaluator needs the
            // locator's job result data mapper to be a SendJobResultDataMapper, otherwise the cast
            // throws on first build.
            30 -> {
                val assistant = locator._assistant ?: run {
                    val jobResultSaver = locator.jobResultSaver()
                    val recipeEvaluator = locator._recipeEvaluator ?: run {
                        val resultDataMapper = locator.jobResultDataMapper() as SendJobResultDataMapper
                        val crashReporter = locator.crashReporter()
                        RecipeEvaluator(resultDataMapper, crashReporter)
                    }.also { locator._recipeEvaluator = it }
                    val configRepository = locator.configRepository()
                    ConfigurationStore(jobResultSaver, recipeEvaluator, configRepository)
                }.also { locator._assistant = it }
                val jobResultHandler = locator.jobResultHandler()
                val clock = locator.clock()
                val context = locator.context()
                // The broadcast mapper is cached on its own field, separate from the upload mapper
                // in createSendResultsJob, even though both are JobDataMapper instances.
                val broadcastMapper = locator._assistantJobToBroadcastMapper
                    ?: JobDataMapper(4).also { locator._assistantJobToBroadcastMapper = it }
                AssistantJob(assistant, clock, context, broadcastMapper, jobResultHandler, taskName)
            }
            9, 11 -> {
                val typeName = type.name
                val jobResultHandler = locator.jobResultHandler()
                val locationRepository = locator.locationRepository()
                val clock = locator.clock()
                LocationJob(typeName, true, locationRepository, clock, jobResultHandler, taskName)
            }
            // The packet test reads the locator's primaryProbe and testSettings fields as they are
            // at build time. The packet loss branch below uses secondaryProbe instead.
            12 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                val serviceStateDetector = serviceStateDetector()
                val jobResultSaver = locator.jobResultSaver()
                val testSettings = locator.testSettings
                val primaryProbe = locator.primaryProbe
                val crashReporter = locator.crashReporter()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val connectionRepository = locator.connectionRepository()
                PacketTestJob(
                    context, testFactory, clock, crashReporter, jobResultSaver, testSettings, primaryProbe,
                    serviceStateDetector, testRunner, serverSelector, connectionRepository, jobResultHandler, taskName
                )
            }
            13 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                val serviceStateDetector = serviceStateDetector()
                val jobResultSaver = locator.jobResultSaver()
                val secondaryProbe = locator.secondaryProbe
                // A new ValueFormatter is made for each packet loss job rather than cached.
                val valueFormatter = ValueFormatter(7)
                val testSettings = locator.testSettings
                val crashReporter = locator.crashReporter()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val connectionRepository = locator.connectionRepository()
                PacketLossJob(
                    context, testFactory, clock, crashReporter, jobResultSaver, secondaryProbe, valueFormatter,
                    testSettings, serviceStateDetector, testRunner, serverSelector, connectionRepository,
                    jobResultHandler, taskName
                )
            }
            // Three transfer job ordinals (14, 15 and 17) build the same TransferJob wiring and
            // differ only in the last constructor argument.
            14 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val connectionRepository = locator.connectionRepository()
                TransferJob(
                    context, testFactory, clock, jobResultHandler, testRunner, serverSelector,
                    serviceStateDetector, connectionRepository, taskName, 1
                )
            }
            // The video job gets MeasurementComponents bound to the subscription that currently
            // has data, which may be null, and these are rebuilt for every job. The result mapper,
            // remote URL mapper and live video checker factory are cached on the locator.
            20 -> {
                val testFactory = testFactory()
                val videoMeasurementResultMapper = locator._videoMeasurementResultMapper
                    ?: i_2(28).also { locator._videoMeasurementResultMapper = it }
                val clock = locator.clock()
                val jobResultSaver = locator.jobResultSaver()
                val jobResultHandler = locator.jobResultHandler()
                val deviceSdk = locator.deviceSdk()
                val sdkLocator = ServiceLocatorImpl.instance
                val updaters = sdkLocator.telephonyUpdaters()
                val connectedTelephony = dataConnectedTelephony()
                val signalStrengthUpdater = updaters.signalStrengthUpdater as SignalStrengthUpdater
                val dependency = updaters.dependency as c_2
                val updaterSdk = updaters.deviceSdk as app.locator.DeviceSdk
                val cellInfoUpdater = updaters.cellInfoUpdater as CellInfoUpdater
                val serviceStateUpdater = updaters.serviceStateUpdater as ServiceStateUpdater
                val components = MeasurementComponents(
                    connectedTelephony, cellInfoUpdater, dependency, updaterSdk, signalStrengthUpdater,
                    serviceStateUpdater
                )
                val exoPlayerVersionChecker = locator.exoPlayerVersionChecker()
                val dependenciesChecker = locator.dependenciesChecker()
                val media3VersionChecker = Media3VersionChecker(dependenciesChecker)
                val remoteUrlResponseMapper = locator._remoteUrlResponseMapper
                    ?: RemoteUrlResponseMapper().also { locator._remoteUrlResponseMapper = it }
                // The live video checker factory is built once from the HTTP client's dependency
                // and the cached connection details fetcher.
                val liveVideoCheckerFactory = locator._liveVideoCheckerFactory ?: run {
                    val httpDependency = locator.sdkHttpClient().r as c_2
                    val httpChecker = c_2(httpDependency)
                    val connectionDetailsFetcher = locator._connectionDetailsFetcher
                        ?: ConnectionDetailsFetcher(locator.trafficStatTagger())
                            .also { locator._connectionDetailsFetcher = it }
                    LiveVideoCheckerFactory(httpChecker, connectionDetailsFetcher)
                }.also { locator._liveVideoCheckerFactory = it }
                // The playback settings are read from the configuration store each time a video
                // job is built.
                val playbackSettings = locator.configurationStore().settings()
                val sdkDependenciesChecker = sdkLocator.dependenciesChecker()
                val httpClientFactory = locator.httpClientFactory()
                val serviceStateDetector = serviceStateDetector()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val connectionRepository = locator.connectionRepository()
                VideoJob(
                    testFactory, videoMeasurementResultMapper, clock, jobResultSaver, deviceSdk, components,
                    exoPlayerVersionChecker, media3VersionChecker, remoteUrlResponseMapper, liveVideoCheckerFactory,
                    playbackSettings, httpClientFactory, sdkDependenciesChecker, jobResultHandler,
                    serviceStateDetector, testRunner, serverSelector, connectionRepository, taskName
                )
            }
            // The device info job combines SDK, dependency and player version checks with device
            // IP and connection details. The dependencies checker comes from the global instance,
            // and a separate one from the locator feeds the Media3 checker.
            2 -> {
                val appProcessInfo = locator.appProcessInfo()
                val deviceSdk = locator.deviceSdk()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                val sdkVersionCode = SdkVersionInfo.currentCode()
                val telephonyFactory = locator.telephonyFactory()
                val permissionChecker = locator.permissionChecker()
                val sdkDependenciesChecker = ServiceLocatorImpl.instance.dependenciesChecker()
                val appBucketReader = locator.appBucketReader()
                val exoPlayerVersionChecker = locator.exoPlayerVersionChecker()
                val deviceIpRepository = locator.deviceIpRepository()
                val connectionRepository = locator.connectionRepository()
                val dependenciesChecker = locator.dependenciesChecker()
                val media3VersionChecker = Media3VersionChecker(dependenciesChecker)
                val resultsStore = locator.resultsStore()
                DeviceInfoJob(
                    appProcessInfo, deviceSdk, sdkVersionCode, clock, telephonyFactory, permissionChecker,
                    sdkDependenciesChecker, appBucketReader, exoPlayerVersionChecker, deviceIpRepository,
                    connectionRepository, media3VersionChecker, resultsStore, jobResultHandler, taskName
                )
            }
            // The connectivity job reuses the shared network capability reader.
            21 -> {
                val resultsStore = locator.resultsStore()
                val clock = locator.clock()
                val networkStateRepository = locator.networkStateRepository()
                val jobResultHandler = locator.jobResultHandler()
                val networkCapability = networkCapability()
                ConnectivityJob(resultsStore, clock, networkStateRepository, networkCapability, jobResultHandler, taskName)
            }
            // A new Traceroute is made for each job of this type. Ordinal 16 builds TracerouteJob
            // through another constructor that takes the test factory and primaryProbe.
            22 -> {
                val clock = locator.clock()
                val traceroute = Traceroute()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val jobResultSaver = locator.jobResultSaver()
                val connectionRepository = locator.connectionRepository()
                val crashReporter = locator.crashReporter()
                val jobResultHandler = locator.jobResultHandler()
                TracerouteJob(
                    clock, traceroute, testRunner, serverSelector, serviceStateDetector, jobResultSaver,
                    crashReporter, connectionRepository, jobResultHandler, taskName
                )
            }
            // Two UsageJob overloads: this one reads the stored job results, and the next one
            // reads data usage; both come from the global instance.
            25 -> {
                val jobResultsStore = ServiceLocatorImpl.instance.jobResultsStore()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                UsageJob(jobResultsStore, clock, jobResultHandler, taskName)
            }
            26 -> {
                val dataUsageReader = ServiceLocatorImpl.instance.dataUsageReader()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                UsageJob(dataUsageReader, clock, jobResultHandler, taskName)
            }
            // This AuxiliaryJob overload takes only the result handler, saver and clock, unlike
            // the one for ordinal 24.
            27 -> {
                val jobResultHandler = locator.jobResultHandler()
                val jobResultSaver = locator.jobResultSaver()
                val clock = locator.clock()
                AuxiliaryJob(jobResultHandler, jobResultSaver, clock, taskName)
            }
            15 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val connectionRepository = locator.connectionRepository()
                TransferJob(
                    context, testFactory, clock, jobResultHandler, testRunner, serverSelector,
                    serviceStateDetector, connectionRepository, taskName, 2
                )
            }
            16 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val locationRepository = locator.locationRepository()
                val connectionRepository = locator.connectionRepository()
                val primaryProbe = locator.primaryProbe
                TracerouteJob(
                    context, testFactory, clock, primaryProbe, jobResultHandler, testRunner, serverSelector,
                    serviceStateDetector, locationRepository, connectionRepository, taskName
                )
            }
            // The status job takes the current SDK version code, read when the job is built.
            28 -> {
                val clock = locator.clock()
                val connectionRepository = locator.connectionRepository()
                val jobResultHandler = locator.jobResultHandler()
                val appProcessInfo = locator.appProcessInfo()
                val deviceSdk = locator.deviceSdk()
                val sdkVersionCode = SdkVersionInfo.currentCode()
                StatusJob(clock, connectionRepository, jobResultHandler, appProcessInfo, deviceSdk, sdkVersionCode, taskName)
            }
            17 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val connectionRepository = locator.connectionRepository()
                TransferJob(
                    context, testFactory, clock, jobResultHandler, testRunner, serverSelector,
                    serviceStateDetector, connectionRepository, taskName, 0
                )
            }
            // The server response job reads the locator's serverList field as it is at build time.
            18 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val connectionRepository = locator.connectionRepository()
                val jobResultSaver = locator.jobResultSaver()
                val serverList = locator.serverList
                ServerResponseJob(
                    context, testFactory, clock, jobResultSaver, serverList, jobResultHandler, testRunner,
                    serverSelector, serviceStateDetector, connectionRepository, taskName
                )
            }
            19 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                locator.testRunnerFactory()
                val testRunner = TestRunner(4)
                val serverSelector = locator.serverSelector()
                val serviceStateDetector = serviceStateDetector()
                val connectionRepository = locator.connectionRepository()
                val jobResultSaver = locator.jobResultSaver()
                ResponseJob(
                    context, testFactory, clock, jobResultSaver, jobResultHandler, testRunner, serverSelector,
                    serviceStateDetector, connectionRepository, taskName
                )
            }
            // The wifi scan and wifi info jobs share the information-elements extractor and
            // formatter cache fields, so whichever job is built first creates them for both.
            29 -> {
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                val locationRepository = locator.locationRepository()
                val permissionChecker = locator.permissionChecker()
                val deviceSdk = locator.deviceSdk()
                val appProcessInfo = locator.appProcessInfo()
                val sdkVersionCode = SdkVersionInfo.currentCode()
                val connectionRepository = locator.connectionRepository()
                // The scan info repository wraps the locator's WifiManager and is built once.
                val wifiScanInfoRepository = locator._wifiScanInfoRepository
                    ?: WifiScanInfoRepository(locator.wifiManager()).also { locator._wifiScanInfoRepository = it }
                val elementsExtractor = locator._wifiInformationElementsExtractor
                    ?: i_2(26).also { locator._wifiInformationElementsExtractor = it }
                val elementsFormatter = locator._wifiInformationElementsFormatter
                    ?: ValueFormatter(26).also { locator._wifiInformationElementsFormatter = it }
                WifiScanJob(
                    clock, locationRepository, permissionChecker, deviceSdk, appProcessInfo, sdkVersionCode,
                    jobResultHandler, connectionRepository, wifiScanInfoRepository, elementsExtractor,
                    elementsFormatter, taskName
                )
            }
            31 -> {
                val deviceSdk = locator.deviceSdk()
                val clock = locator.clock()
                val wifiManager = locator.wifiManager()
                val elementsExtractor = locator._wifiInformationElementsExtractor
                    ?: i_2(26).also { locator._wifiInformationElementsExtractor = it }
                val elementsFormatter = locator._wifiInformationElementsFormatter
                    ?: ValueFormatter(26).also { locator._wifiInformationElementsFormatter = it }
                val jobResultHandler = locator.jobResultHandler()
                WifiInfoJob(deviceSdk, clock, wifiManager, elementsExtractor, elementsFormatter, jobResultHandler, taskName)
            }
            // The log upload job uses a zip uploader and a file generator, both built once on the
            // global instance together with the compressor and utilities they need. The job type
            // passed in is fixed to SEND_MLVIS_LOGS.
            32 -> {
                val context = locator.context()
                val configurationStore = locator.configurationStore()
                val crashReporter = locator.crashReporter()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                val deviceStateRepository = locator.deviceStateRepository()
                val dataLimitsRepository = locator.dataLimitsRepository()
                val networkStateRepository = locator.networkStateRepository()
                val sdkLocator = ServiceLocatorImpl.instance
                val zipUploader = sdkLocator._urlConnectionZipUploader ?: run {
                    val uploaderContext = sdkLocator.context()
                    val configRepository = sdkLocator.configRepository()
                    val deviceInstallationFactory = sdkLocator.deviceInstallationFactory()
                    val trafficStatTagger = sdkLocator.trafficStatTagger()
                    val fileCompressor = sdkLocator._mlvisFileCompressor
                        ?: MlvisFileCompressor(sdkLocator.context()).also { sdkLocator._mlvisFileCompressor = it }
                    val uploaderCrashReporter = sdkLocator.crashReporter()
                    val mlvisUtils = sdkLocator._mlvisUtils
                        ?: MlvisUtils().also { sdkLocator._mlvisUtils = it }
                    UrlConnectionZipUploader().apply {
                        this.context = uploaderContext
                        this.configRepository = configRepository
                        this.deviceInstallationFactory = deviceInstallationFactory
                        this.trafficStatTagger = trafficStatTagger
                        this.fileCompressor = fileCompressor
                        this.crashReporter = uploaderCrashReporter
                        this.mlvisUtils = mlvisUtils
                    }
                }.also { sdkLocator._urlConnectionZipUploader = it }
                val fileGenerator = sdkLocator._mlvisFileGenerator ?: run {
                    val deviceInstallationFactory = sdkLocator.deviceInstallationFactory()
                    val configRepository = sdkLocator.configRepository()
                    val deviceSdk = sdkLocator.deviceSdk()
                    val generatorCrashReporter = sdkLocator.crashReporter()
                    ResultsStore().apply {
                        this.deviceInstallationFactory = deviceInstallationFactory
                        this.configRepository = configRepository
                        this.deviceSdk = deviceSdk
                        this.crashReporter = generatorCrashReporter
                    }
                }.also { sdkLocator._mlvisFileGenerator = it }
                val jobType = JobType.SEND_MLVIS_LOGS
                MlvisLogsJob(
                    context, configurationStore, deviceStateRepository, crashReporter, clock, dataLimitsRepository,
                    networkStateRepository, zipUploader, fileGenerator, jobResultHandler, jobType, taskName
                )
            }
            // The cleanup job needs only the shared test factory, a clock and the result handler.
            33 -> {
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                CleanupJob(testFactory, clock, jobResultHandler, taskName)
            }
            // This UtilityJob overload takes the test factory and network state repository.
            35 -> {
                val testFactory = testFactory()
                val clock = locator.clock()
                val jobResultHandler = locator.jobResultHandler()
                val networkStateRepository = locator.networkStateRepository()
                UtilityJob(testFactory, clock, networkStateRepository, jobResultHandler, taskName)
            }
            36 -> throw IllegalArgumentException("Type $type cannot be instantiated by the JobFactory")
            else -> throw NoWhenBranchMatchedException()
        }
        return job
    }

    /**
     * Maps a stored job name to its type. An unknown name returns null instead of throwing, which
     * lets prepareTask drop stale job names.
     */
    fun createJobByName(jobName: String, taskName: String): Job? {
        val type = JobType.fromName(jobName) ?: return null
        return createJob(type, taskName)
    }

    /**
     * Cached on the locator and shared by the download and speed test jobs.
     */
    fun latencyResultItemMapper(): ResultItemMapper {
        val locator = serviceLocator
        return locator._latencyResultItemMapper
            ?: ResultItemMapper(6).also { locator._latencyResultItemMapper = it }
    }

    /**
     * Built once from the connectivity manager, permission checker and SDK info. It is shared by
     * the core, cell scan and connectivity jobs.
     */
    fun networkCapability(): ComponentProvider {
        val locator = serviceLocator
        return locator._networkCapability
            ?: ComponentProvider(locator.connectivityManager(), locator.permissionChecker(), locator.deviceSdk(), 14)
                .also { locator._networkCapability = it }
    }

    /**
     * The detector factory is cached, but a new detector is built on every call with the
     * subscription that has data at that moment, which may be null. Its source is cast on each
     * call.
     */
    fun serviceStateDetector(): ServiceStateDetector {
        val locator = serviceLocator
        val detectorFactory = locator._serviceStateDetectorFactory
            ?: Endpoints(locator.serviceStateSource(), 14).also { locator._serviceStateDetectorFactory = it }
        val connectedTelephony = dataConnectedTelephony()
        return ServiceStateDetector(connectedTelephony, detectorFactory.source as c_2)
    }

    /**
     * Cached separately from the schedule mapper and the upload header builder, although all three
     * are CrashReportingMapper instances.
     */
    fun speedTestConfigMapper(): CrashReportingMapper {
        val locator = serviceLocator
        return locator._speedTestConfigMapper
            ?: CrashReportingMapper(locator.crashReporter(), 21).also { locator._speedTestConfigMapper = it }
    }

    /**
     * Builds the TestFactory once and stores it, so every test job shares it. On the first build,
     * a default telephony state provider is created here, plus one more for the upload provider
     * factory if that was not cached yet. Both are created through the locator's telephony
     * factory.
     */
    fun testFactory(): TestFactory {
        val locator = serviceLocator
        return locator._testFactory ?: run {
            val context = locator.context()
            val permissionChecker = locator.permissionChecker()
            val uploadProviderFactory = locator._uploadProviderFactory ?: run {
                val telephonyStateProvider = locator.telephonyFactory().createDefaultTelephonyStateProvider()
                val providerContext = locator.context()
                val providerPermissionChecker = locator.permissionChecker()
                val deviceSdk = locator.deviceSdk()
                val trafficStatsProvider = locator.trafficStatsProvider()
                val appProcessInfo = locator.appProcessInfo()
                val telephonyManager = telephonyStateProvider.telephonyManager
                MeasurementComponents(
                    providerContext, telephonyManager, providerPermissionChecker, deviceSdk,
                    trafficStatsProvider, appProcessInfo
                )
            }.also { locator._uploadProviderFactory = it }
            val videoResourceGetterFactory = locator._videoResourceGetterFactory ?: run {
                val httpClientFactory = locator.httpClientFactory()
                val networkResource = locator._networkResource
                    ?: ConfigurationStore(locator.trafficStatTagger()).also { locator._networkResource = it }
                val trafficStatsProvider = locator.trafficStatsProvider()
                ComponentProvider(httpClientFactory, networkResource, trafficStatsProvider, 23)
            }.also { locator._videoResourceGetterFactory = it }
            val networkStateRepository = locator.networkStateRepository()
            val telephonyStateProvider = locator.telephonyFactory().createDefaultTelephonyStateProvider()
            val deviceSdk = locator.deviceSdk()
            // The clock compatibility helper, thread factories and playback library selector each
            // have their own cache field and are reused beyond this TestFactory.
            val systemClockCompat = locator._systemClockCompat
                ?: Clock().also { locator._systemClockCompat = it }
            val trafficStatTagger = locator.trafficStatTagger()
            val appProcessInfo = locator.appProcessInfo()
            val threadFactory = locator.threadFactory()
            val loggingThreadFactory = locator._tutLoggingThreadFactory
                ?: LoggingThreadFactory("TUT-", locator.exceptionHandler(), locator.configRepository())
                    .also { locator._tutLoggingThreadFactory = it }
            val handlerThreadFactory = locator._handlerThreadFactory
                ?: c_2(locator.exceptionHandler(), locator.configRepository())
                    .also { locator._handlerThreadFactory = it }
            val playbackLibrarySelector = locator._videoPlaybackLibrarySelector
                ?: ExoPlayerVersionChecker(locator.dependenciesChecker(), 0)
                    .also { locator._videoPlaybackLibrarySelector = it }
            // The player provider, listener factories, analytics factory and mappers have no cache
            // fields. Because the TestFactory holding them is cached, they are made only once per
            // locator.
            val playerProvider = PlayerProvider(locator.exoPlayerVersionChecker())
            val playerListenerFactory = PlayerListenerFactory(locator.exoPlayerVersionChecker(), 0)
            val playerAnalyticsFactory = PlayerAnalyticsFactory(locator.exoPlayerVersionChecker())
            val secondaryListenerFactory = PlayerListenerFactory(locator.exoPlayerVersionChecker(), 1)
            val playbackStateMapper = PlaybackStateMapper()
            val bufferingMapper = BufferingMapper()
            val bandwidthMapper = BandwidthMapper()
            val errorMapper = ErrorMapper()
            val telephonyManager = telephonyStateProvider.telephonyManager
            TestFactory(
                context, permissionChecker, uploadProviderFactory, videoResourceGetterFactory,
                networkStateRepository, telephonyManager, deviceSdk, systemClockCompat, trafficStatTagger,
                appProcessInfo, threadFactory, loggingThreadFactory, handlerThreadFactory, playbackLibrarySelector,
                playbackStateMapper, playerProvider, bandwidthMapper, bufferingMapper, errorMapper,
                secondaryListenerFactory, playerListenerFactory, playerAnalyticsFactory
            )
        }.also { locator._testFactory = it }
    }

    /**
     * Builds a trigger for one type, dispatching on the ordinal like createJob, so these numbers
     * must track TriggerType's constant order. A null type gives null. Data sources are cached on
     * the locator, so triggers of related types share one source and differ only in the state they
     * wait for. Grouped ordinals are mapped back through their own enum's triggerType; first
     * throws NoSuchElementException if no constant of that enum carries the type.
     */
    fun createTrigger(triggerType: TriggerType?): Trigger? {
        val locator = serviceLocator
        return when (triggerType?.ordinal) {
            null -> null
            // Ordinals 0, 28 and 29 build AppLifecycleTrigger over the same data source and differ
            // only in the int argument.
            0 -> AppLifecycleTrigger(appLifecycleDataSource(), 2)
            1 -> StateTrigger(CellularConnectionState.CONNECTED, cellularConnectedStateDataSource())
            2 -> StateTrigger(CellularConnectionState.DISCONNECTED, cellularConnectedStateDataSource())
            3 -> WifiConnectionTrigger(WifiConnectionState.CONNECTED, wifiConnectedStateDataSource(), null)
            4 -> {
                val state = WifiConnectionState.CONNECTED_TO_SSID
                val dataSource = wifiConnectedStateDataSource()
                // The SSID matcher is cached on the locator and only used by the connected-to-SSID
                // trigger; the other wifi triggers pass null.
                val ssidMatcher = locator._wifiSsidMatcher
                    ?: i_2(5).also { locator._wifiSsidMatcher = it }
                WifiConnectionTrigger(state, dataSource, ssidMatcher)
            }
            5 -> WifiConnectionTrigger(WifiConnectionState.DISCONNECTED, wifiConnectedStateDataSource(), null)
            6 -> StateTrigger(WifiOnOffState.ON, wifiOnOffDataSource())
            7 -> StateTrigger(WifiOnOffState.OFF, wifiOnOffDataSource())
            8 -> StateTrigger(PowerState.CONNECTED, locator.powerStateDataSource())
            9 -> StateTrigger(PowerState.DISCONNECTED, locator.powerStateDataSource())
            // The boot and shutdown triggers each get their own SystemEventDataSource, kept in
            // separate fields.
            10 -> {
                val dataSource = locator._deviceBootTriggerDataSource
                    ?: SystemEventDataSource(0).also { locator._deviceBootTriggerDataSource = it }
                EventTrigger(dataSource)
            }
            11 -> {
                val dataSource = locator._deviceShutdownTriggerDataSource
                    ?: SystemEventDataSource(1).also { locator._deviceShutdownTriggerDataSource = it }
                EventTrigger(dataSource, 0.toByte())
            }
            12 -> StateTrigger(BatteryState.LOW, locator.batteryStateDataSource())
            13 -> StateTrigger(BatteryState.OK, locator.batteryStateDataSource())
            14 -> StateTrigger(ScreenState.SCREEN_ON, locator.screenStateDataSource())
            15 -> StateTrigger(ScreenState.SCREEN_OFF, locator.screenStateDataSource())
            // Six audio trigger types share one AudioStateDataSource, built from the audio
            // manager, SDK info and the locator's executor.
            16, 17, 18, 19, 20, 21 -> {
                val audioType = AudioTriggerType.values().first { it.triggerType == triggerType }
                val dataSource = locator._audioStateTriggerDataSource
                    ?: AudioStateDataSource(locator.audioManager(), locator.deviceSdk(), locator.executor())
                        .also { locator._audioStateTriggerDataSource = it }
                StateTrigger(audioType, dataSource)
            }
            22 -> {
                val state = LocationState.LOCATION_HAS_IMPROVED
                // The location-improved and location-expired triggers have separate data sources,
                // though both read the location repository and location results store.
                val dataSource = locator._locationHasImprovedDataSource
                    ?: LocationHasImprovedDataSource(locator.locationRepository(), locator.locationResultsStore())
                        .also { locator._locationHasImprovedDataSource = it }
                StateTrigger(state, dataSource)
            }
            23 -> {
                val state = LocationState.LOCATION_EXPIRED
                val dataSource = locator._locationExpiredDataSource
                    ?: LocationExpiredDataSource(locator.locationRepository(), locator.locationResultsStore())
                        .also { locator._locationExpiredDataSource = it }
                StateTrigger(state, dataSource)
            }
            24 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_ENABLED_MANDATORY)
            25 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_ENABLED_OPTIONAL)
            26 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_DISABLED_MANDATORY)
            27 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_DISABLED_OPTIONAL)
            28 -> AppLifecycleTrigger(appLifecycleDataSource(), 1)
            29 -> AppLifecycleTrigger(appLifecycleDataSource(), 0)
            30, 31, 32, 33, 34 -> {
                val bucketType = AppBucketType.values().first { it.triggerType == triggerType }
                val dataSource = locator._appBucketTriggerDataSource
                    ?: StateDataSource(locator.appBucketReader()).also { locator._appBucketTriggerDataSource = it }
                StateTrigger(bucketType, dataSource)
            }
            // Thirteen phone-state types share the locator's phone state data source, which is not
            // cached here.
            35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47 -> {
                val phoneStateType = PhoneStateTriggerType.values().first { it.triggerType == triggerType }
                StateTrigger(phoneStateType, locator.phoneStateDataSource())
            }
            48, 49, 50, 51, 52 -> {
                val cellType = CellTriggerType.values().first { it.triggerType == triggerType }
                // The cell trigger source wraps a default telephony state provider made on first
                // use. Because the source is cached, later cell triggers keep that same provider.
                val dataSource = locator._cellTriggerDataSource
                    ?: StateDataSource(locator.telephonyFactory().createDefaultTelephonyStateProvider())
                        .also { locator._cellTriggerDataSource = it }
                StateTrigger(cellType, dataSource)
            }
            53, 54 -> {
                val networkType = NetworkConnectedType.values().first { it.triggerType == triggerType }
                val dataSource = locator._networkConnectedTriggerDataSource ?: run {
                    // When the device SDK reports network-callback support, a callback-based
                    // source is built; otherwise a broadcast-based one on the application context
                    // is used. Whichever is built first is cached for both connected types.
                    val source: NetworkConnectedDataSource = if (locator.deviceSdk().supportsNetworkCallback()) {
                        CallbackNetworkConnectedDataSource(
                            locator.networkStateRepository(),
                            locator.defaultConnectivityMonitor(),
                            locator.networkCallbackMonitor()
                        )
                    } else {
                        BroadcastNetworkConnectedDataSource(
                            locator.networkStateRepository(),
                            locator.defaultConnectivityMonitor(),
                            locator.context().applicationContext
                        )
                    }
                    source
                }.also { locator._networkConnectedTriggerDataSource = it }
                StateTrigger(networkType, dataSource)
            }
            55 -> {
                val changedType = ConnectionChangedType.values().first { it.triggerType == triggerType }
                val dataSource = locator._connectionChangedTriggerDataSource ?: run {
                    // The connection repository must be a DeviceConnectionRepository, or the cast
                    // throws the first time this source is built.
                    val connectionRepository = locator.connectionRepository() as DeviceConnectionRepository
                    ConnectionChangedDataSource(
                        connectionRepository,
                        locator.networkStateRepository(),
                        locator.defaultConnectivityMonitor()
                    )
                }.also { locator._connectionChangedTriggerDataSource = it }
                EventTrigger(changedType, dataSource)
            }
            // The wifi scan trigger gets its own SystemEventDataSource, separate from the boot and
            // shutdown sources.
            56 -> {
                val state = WifiScanState.WIFI_SCAN_AVAILABLE
                val dataSource = locator._wifiScanTriggerDataSource
                    ?: SystemEventDataSource(2).also { locator._wifiScanTriggerDataSource = it }
                EventTrigger(state, dataSource)
            }
            // The carrier and app state triggers read data sources held directly as locator
            // properties, with no caching in this factory.
            57, 58 -> {
                val carrierType = CarrierTriggerType.values().first { it.triggerType == triggerType }
                StateTrigger(carrierType, locator.carrierDataSource)
            }
            59 -> AppLifecycleTrigger(locator.appStateDataSource)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Turns trigger names into triggers. Unknown names give null from createTrigger and are
     * skipped, while order and duplicates are kept. For example, ["A", "bogus", "A"] with A known
     * gives two distinct triggers of type A over the same cached data source.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<Trigger> {
        val triggers = ArrayList<Trigger>()
        for (rawValue in rawTriggerValues) {
            val trigger = createTrigger(TriggerType.fromName(rawValue))
            if (trigger != null) {
                triggers.add(trigger)
            }
        }
        return triggers
    }

    /**
     * Shared by the three wifi connection triggers. It is separate from the cellular instance of
     * the same class.
     */
    fun wifiConnectedStateDataSource(): ConnectedStateDataSource {
        val locator = serviceLocator
        return locator._wifiConnectedStateTriggerDataSource
            ?: ConnectedStateDataSource(locator.networkStateRepository(), locator.defaultConnectivityMonitor(), 1)
                .also { locator._wifiConnectedStateTriggerDataSource = it }
    }

    /**
     * Shared by the wifi on and off triggers.
     */
    fun wifiOnOffDataSource(): StateDataSource {
        val locator = serviceLocator
        return locator._wifiOnOffTriggerDataSource
            ?: StateDataSource(locator.networkStateRepository(), locator.defaultConnectivityMonitor())
                .also { locator._wifiOnOffTriggerDataSource = it }
    }

    /**
     * Parses one task entry. The keys read with get (jobs, schedule, name, execution_triggers and
     * interruption_triggers) are required and throw JSONException when missing. Every other key
     * uses an opt default. A task whose jobs array is empty yields null. fallbackLimits supply any
     * value that data_usage_limits leaves out.
     */
    @Throws(JSONException::class)
    fun taskConfigFromJson(
        json: JSONObject,
        baseConfig: ConfigOverride?,
        fallbackLimits: DataUsageLimits
    ): TaskConfig? {
        // Starts as the fallback and is only replaced once the limits object parses without a
        // JSONException.
        var dataUsageLimits = fallbackLimits
        val jobsArray = json.getJSONArray("jobs")
        val jobs = JsonExtensions.toStringList(jobsArray)
        // Returns before any other key is read, so a task with no jobs is never rejected for
        // problems in its other fields.
        if (jobs.isEmpty()) {
            return null
        }
        val locator = serviceLocator
        val scheduleMapper = locator._scheduleConfigJsonMapper
            ?: CrashReportingMapper(locator.crashReporter(), 13).also { locator._scheduleConfigJsonMapper = it }
        val scheduleJson = json.getJSONObject("schedule")
        // Each schedule field has its own default, for example repeat_count -1, consent_required
        // true and schedule_type ROLLING_WINDOW. If building the schedule throws JSONException,
        // the error is reported and the same defaults are used.
        val schedule = try {
            ScheduleConfig(
                scheduleJson.optLong("initial_delay_in_ms", 0L),
                scheduleJson.optLong("repeat_period_in_ms", 0L),
                scheduleJson.optInt("repeat_count", -1),
                scheduleJson.optBoolean("manual_execution", false),
                scheduleJson.optBoolean("consent_required", true),
                scheduleJson.optString("schedule_type", "ROLLING_WINDOW"),
                scheduleJson.optLong("spacing_delay_in_ms", 0L)
            )
        } catch (e: JSONException) {
            scheduleMapper.crashReporter.reportException(e)
            ScheduleConfig(0L, 0L, -1, false, true, "ROLLING_WINDOW", 0L)
        }
        val overridesJson = json.optJSONObject("config_overrides")
        // Without config_overrides the task has a null override. With it, the object is read
        // against baseConfig through the locator's config mapper.
        val configOverride = if (overridesJson == null) {
            null
        } else {
            locator.configJsonMapper().fromJson(overridesJson, baseConfig, false)
        }
        val name = json.getString("name")
        val dataEndpoint = json.optString("data_endpoint", "")
        val executionTriggersArray = json.getJSONArray("execution_triggers")
        val executionTriggers = JsonExtensions.toStringList(executionTriggersArray)
        val interruptionTriggersArray = json.getJSONArray("interruption_triggers")
        val interruptionTriggers = JsonExtensions.toStringList(interruptionTriggersArray)
        val isNetworkIntensive = json.optBoolean("is_network_intensive", false)
        val useCrossTaskDelay = json.optBoolean("use_cross_task_delay", false)
        // Both reschedule keys default to an empty string, not null.
        val rescheduleOnFailFrom = json.optString("reschedule_on_fail_from_this_task_onwards", "")
        val rescheduleOnInterruptFrom = json.optString("reschedule_on_interrupt_from_this_task_onwards", "")
        val dataUsageLimitsMapper = locator._dataUsageLimitsMapper
            ?: DataUsageLimitsMapper().also { locator._dataUsageLimitsMapper = it }
        // Each limit falls back on its own. With fallback limits of 1000 kilobytes over 30 days
        // and {"kilobytes": 500}, the result is 500 kilobytes over 30 days with the fallback app
        // status mode. A missing data_usage_limits object makes getJSONObject throw, and the whole
        // fallback is kept.
        try {
            val limitsJson = json.getJSONObject("data_usage_limits")
            val kilobytes = JsonExtensions.optLongOrNull(limitsJson, "kilobytes")
            val kilobytesLimit = kilobytes ?: fallbackLimits.kilobytes
            val days = JsonExtensions.optLongOrNull(limitsJson, "days")
            val daysLimit = days ?: fallbackLimits.days
            val appStatusModeValue = JsonExtensions.optIntOrNull(limitsJson, "app_status_mode")
            val appStatusMode = if (appStatusModeValue != null) {
                AppStatusMode.fromValue(appStatusModeValue)
            } else {
                fallbackLimits.appStatusMode
            }
            dataUsageLimits = DataUsageLimits(kilobytesLimit, daysLimit, appStatusMode)
        } catch (e: JSONException) {
            // Missing or malformed limits keep the fallback
        }
        val excludedFromSdkDataUsageLimits = json.optBoolean("excluded_from_sdk_data_usage_limits", false)
        // A missing cross_task_delay_groups array gives an empty list, never null.
        val crossTaskDelayGroupsArray = json.optJSONArray("cross_task_delay_groups")
        val crossTaskDelayGroups: List<String> = if (crossTaskDelayGroupsArray != null) {
            JsonExtensions.toStringList(crossTaskDelayGroupsArray)
        } else {
            emptyList()
        }
        // org.json's optInt gives 0 when priority is missing or not numeric.
        val priority = json.optInt("priority")
        // optString returns an empty string for a missing key, and that becomes null, so an empty
        // regex and no regex both mean no SSID filter in the resulting config.
        val rawWifiSsidRegex = json.optString("wifi_ssid_regex")
        val wifiSsidRegex = if (rawWifiSsidRegex.length == 0) null else rawWifiSsidRegex
        // Missing flags default to saving partial job results and not logging events.
        val savePartialJobsResults = json.optBoolean("save_partial_jobs_results", true)
        val shouldLogEvents = json.optBoolean("should_log_events", false)
        return TaskConfig(
            name, dataEndpoint, schedule, jobs, executionTriggers, interruptionTriggers, isNetworkIntensive,
            useCrossTaskDelay, rescheduleOnFailFrom, rescheduleOnInterruptFrom, configOverride, dataUsageLimits,
            excludedFromSdkDataUsageLimits, crossTaskDelayGroups, priority, wifiSsidRegex, savePartialJobsResults,
            shouldLogEvents
        )
    }

    /**
     * Writes a task using the key names that taskConfigFromJson reads. config_overrides and
     * data_usage_limits are written only when their object is non-empty, and putIfNotNull leaves
     * out null values.
     */
    @Throws(JSONException::class)
    fun taskConfigToJson(task: TaskConfig): JSONObject {
        val json = JSONObject()
        json.put("name", task.name)
        json.put("data_endpoint", task.dataEndpoint)
        val locator = serviceLocator
        val scheduleMapper = locator._scheduleConfigJsonMapper
            ?: CrashReportingMapper(locator.crashReporter(), 13).also { locator._scheduleConfigJsonMapper = it }
        val schedule = task.schedule
        // If filling the schedule throws JSONException, the error helper reports it through the
        // schedule mapper's crash reporter and returns the object that is stored instead. The
        // schedule key is still written.
        val scheduleJson = try {
            JSONObject().apply {
                put("initial_delay_in_ms", schedule.initialDelayInMs)
                put("repeat_period_in_ms", schedule.repeatPeriodInMs)
                put("spacing_delay_in_ms", schedule.spacingDelayInMs)
                put("repeat_count", schedule.repeatCount)
                put("manual_execution", schedule.manualExecution)
                put("consent_required", schedule.consentRequired)
                put("schedule_type", schedule.scheduleType)
            }
        } catch (e: JSONException) {
            JsonErrors.reportedEmptyObject(scheduleMapper.crashReporter, e)
        }
        json.put("schedule", scheduleJson)
        json.put("jobs", JsonExtensions.toJsonArray(task.jobs))
        json.put("execution_triggers", JsonExtensions.toJsonArray(task.executionTriggers))
        json.put("interruption_triggers", JsonExtensions.toJsonArray(task.interruptionTriggers))
        json.put("is_network_intensive", task.isNetworkIntensive)
        json.put("use_cross_task_delay", task.useCrossTaskDelay)
        json.put("reschedule_on_fail_from_this_task_onwards", task.rescheduleOnFailFromThisTaskOnwards)
        json.put("reschedule_on_interrupt_from_this_task_onwards", task.rescheduleOnInterruptFromThisTaskOnwards)
        // The override is serialized through the config mapper. A result with no keys leaves
        // config_overrides out, and reading the task back then gives a null override.
        val overridesJson = ConfigOverrideJson.toJson(locator.configJsonMapper(), task.configOverride)
        if (overridesJson.length() > 0) {
            json.put("config_overrides", overridesJson)
        }
        val dataUsageLimitsMapper = locator._dataUsageLimitsMapper
            ?: DataUsageLimitsMapper().also { locator._dataUsageLimitsMapper = it }
        val limits = task.dataUsageLimits
        // On a JSONException the limits object is empty, so the key is skipped below. Parsing the
        // output again then falls back to whatever limits the reader supplies.
        val limitsJson = try {
            JSONObject().apply {
                put("kilobytes", limits.kilobytes)
                put("days", limits.days)
                put("app_status_mode", limits.appStatusMode.value)
            }
        } catch (e: JSONException) {
            JSONObject()
        }
        if (limitsJson.length() > 0) {
            json.put("data_usage_limits", limitsJson)
        }
        json.put("excluded_from_sdk_data_usage_limits", task.excludedFromSdkDataUsageLimits)
        // The delay groups are always written, even when the list is empty, unlike wifi_ssid_regex
        // below.
        json.put("cross_task_delay_groups", JsonExtensions.toJsonArray(task.crossTaskDelayGroups))
        json.put("priority", task.priority)
        // Both values go through putIfNotNull, so a null is left out rather than written as JSON
        // null.
        JsonExtensions.putIfNotNull(json, "wifi_ssid_regex", task.wifiSsidRegex)
        JsonExtensions.putIfNotNull(json, "save_partial_jobs_results", task.savePartialJobsResults)
        json.put("should_log_events", task.shouldLogEvents)
        return json
    }
}

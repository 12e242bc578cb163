/*
 * Turns a numeric definition id into a new dependency object for a Koin container. Each id picks
 * one branch, and most branches ask the same scope for the objects they need before calling a
 * constructor, so one lookup can build a whole chain of other definitions. Besides the scope
 * itself, the branches read Android context and system services, device build fields and a few
 * static singletons. Branches that look up a type can only work if some definition for that type,
 * and for its qualifier where one is used, is registered in the same container.
 */
package app.di

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.api.SpeedTestApi
import app.client.ClientOptions
import app.client.ClientSettings
import app.connectivity.NetworkMonitor
import app.constants.ClientConstants
import app.context.AppContextProvider
import app.data.local.LocalDataSource
import app.data.remote.RemoteDataSource
import app.data.settings.SettingsDataSource
import app.data.status.AppInfoProvider
import app.data.status.ConfigEvent
import app.data.status.ConnectionStore
import app.firebase.DefaultFirebaseApp
import app.firebase.FirebaseApi
import app.fused.FusedLocationSource
import app.http.SocketUtils
import app.init.SdkInitializer
import app.location.ConfigHolder
import app.location.mapper.ResultMapperRegistry
import app.locationclient.LocationClient
import app.locationsource.LocationDataSource
import app.locationtest.SpeedViewModel
import app.map.MapViewModel
import app.network.DeviceInfo
import app.network.DeviceInfoProvider
import app.network.NetworkStatusService
import app.network.NetworkTypeMapper
import app.networking.NetworkInfoProvider
import app.networking.WifiInfoProvider
import app.parser.ResultParser
import app.permissions.PermissionChecker
import app.permissions.PermissionHelper
import app.repository.LocationRepository
import app.settings.SettingsStore
import mapstats.MapAndStatsViewModel
import app.status.NetworkStatusMapper
import app.status.NetworkStatusRepository
import app.telephony.TelephonyInfo
import app.util.SharedDefaults
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.sdk.SdkManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

// Builds the dependency registered under the given definition id.
class DefinitionDispatcher(val definitionId: Int) : (Scope, ParametersHolder) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(scope: Scope, parametersHolder: ParametersHolder): Any? {
         // Any id outside 0 to 28, negative ones included, falls through to the else branch and
         // builds a SettingsDataSource, so a wrong id gives a settings object instead of an error.
         return when (definitionId) { 
            0 -> LocalDataSource()
            1 -> {
                // Remote config is taken from the FirebaseApi component of the default Firebase
                // app, which is cast to FirebaseApi, and is then combined with the local source
                // from id 0.
                val remoteConfig = (DefaultFirebaseApp.getInstance().get(FirebaseApi::class.java) as FirebaseApi).getConfig()
                RemoteDataSource(remoteConfig, scope.get<LocalDataSource>())
            }
            // The OkHttpClient this asks for is the one built under id 22.
            2 -> ConfigEvent(scope.get<OkHttpClient>(), scope.get<NetworkMonitor>())
            3 -> AppContextProvider(scope.androidContext())
            4 -> AppInfoProvider(scope.androidContext())
            5 -> {
                val settingsDataSource = scope.get<SettingsDataSource>()
                val settingsStore = scope.get<SettingsStore>()
                val connectionStore = scope.get<ConnectionStore>()
                // The two mappers share one type and differ only by qualifier, and MapViewModel
                // takes them as neighbouring arguments, so swapping them would still compile but
                // would give each role the wrong mapper.
                val selectedNetworkTypeMapper = scope.get<NetworkTypeMapper>(StringQualifier("selected-network-type-mapper"))
                val configEvent = scope.get<ConfigEvent>()
                val networkTypeRequestMapper = scope.get<NetworkTypeMapper>(StringQualifier("network-type-request-mapper"))
                val appContextProvider = scope.get<AppContextProvider>()
                val remoteDataSource = scope.get<RemoteDataSource>()
                MapViewModel(settingsDataSource, settingsStore, connectionStore, selectedNetworkTypeMapper, networkTypeRequestMapper, configEvent, appContextProvider, remoteDataSource)
            }
            6 -> {
                val versionName = SharedDefaults.getVersionNameFromManifest(scope.androidContext())
                val sdkManager = scope.get<SdkManager>()
                // The SDK options are read once, when this definition runs, and formatted into the
                // value stored in DeviceInfo.
                val sdkValue = SdkInitializer.format(sdkManager.options.value)
                // The model is URL-encoded, so a model such as "Pixel 7" is stored as "Pixel+7".
                val model = URLEncoder.encode(Build.MODEL, "UTF-8")
                DeviceInfo(versionName, sdkValue, model, Build.VERSION.SDK_INT)
            }
            // Ids 6 to 10 form a chain: DeviceInfo, DeviceInfoProvider, NetworkStatusMapper,
            // NetworkStatusService, NetworkStatusRepository, each built from the one before it.
            7 -> DeviceInfoProvider(scope.get<DeviceInfo>())
            8 -> NetworkStatusMapper(scope.get<DeviceInfoProvider>())
            9 -> NetworkStatusService(scope.get<NetworkStatusMapper>())
            10 -> NetworkStatusRepository(scope.get<NetworkStatusService>())
            11 -> NetworkTypeMapper(1)
            12 -> NetworkTypeMapper(0)
            13 -> WifiInfoProvider(scope.androidContext())
            14 -> MapAndStatsViewModel(scope.get<permissions.PermissionChecker>(), scope.get<location.LocationRepository>(), scope.get<locationsettings.LocationSettingsDataSource>(), scope.get<preferences.PreferencesManager>(), scope.get<speedtest.SpeedtestResultPuller>())
            15 -> PermissionChecker()
            16 -> PermissionHelper()
            // The parser is assigned after construction, inside apply, so it is already set when
            // the holder is returned.
            17 -> ConfigHolder().apply {this.resultParser = ResultParser()}
            18 -> ResultMapperRegistry()
            19 -> FusedLocationSource(scope.androidContext())
            20 -> LocationDataSource(scope.get<FusedLocationSource>())
            // This view model uses what ids 15 to 20 build: the location source, the mapper
            // registry, both permission objects and the config holder.
            21 -> SpeedViewModel(scope.get<LocationDataSource>(), scope.get<ResultMapperRegistry>(), scope.get<PermissionChecker>(), scope.get<PermissionHelper>(), scope.get<ConfigHolder>())
            // The connect and read timeouts both come from SocketUtils and are passed as
            // milliseconds, and responses are cached in a "meteor" folder under the external cache
            // directory, limited to 10 * 1024 * 1024 = 10,485,760 bytes.
            22 -> OkHttpClient.Builder().apply {connectTimeout(SocketUtils.toTimeoutMs(TimeUnit.SECONDS).toLong(), TimeUnit.MILLISECONDS); readTimeout(SocketUtils.toTimeoutMs(TimeUnit.SECONDS).toLong(), TimeUnit.MILLISECONDS); cache(Cache(File(scope.androidApplication().externalCacheDir, "meteor"), (10 * 1024 * 1024).toLong()))}.build()
            23 -> {
                val application = scope.androidContext()
                ClientConstants.VALUE
                val options = ClientOptions.NONE
                val settings = ClientSettings.DEFAULT
                val api = LocationClient.API
                LocationClient(application, api, options, settings)
            }
            // The branch returns the DAO from the database, not the database itself.
            24 -> SpeedTestDatabase.getDatabase(scope.androidApplication()).speedTestDao()
            25 -> TelephonyInfo(0)
            26 -> LocationRepository(scope.get<SpeedTestApi>())
            // If the service is not a TelephonyManager, the safe cast gives null, so this
            // definition can return null, which invoke's nullable return type allows.
            27 -> scope.androidContext()
                    .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            28 -> NetworkInfoProvider.getInstance()
            else -> SettingsDataSource(scope.androidApplication(), scope.get<TelephonyInfo>())
        } 
    } 
}

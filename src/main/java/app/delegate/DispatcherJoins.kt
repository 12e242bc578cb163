package app.delegate

import app.settings.ConfigUpdater
import com.google.android.gms.internal.measurement.Q1_2
import io.sentry.internal.debugmeta.c_2
import legacy.LegacyDatabaseHelper
import sdk.SdkComponent

// The names Dispatcher's branches use, joined to the classes that hold them.
val ConfigUpdater.configProvider: c_2 get() = configRepository

// Whether a config has been loaded into the store.
fun c_2.hasLoadedConfig(): Boolean = s != null

fun SdkComponent.legacyDatabaseHelper() = LegacyDatabaseHelper(processEnvironment().context)

fun SdkComponent.keyValueRepository(): Q1_2 = settings()

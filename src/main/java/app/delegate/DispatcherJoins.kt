package app.delegate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.settings.ConfigUpdater
import com.google.android.gms.internal.measurement.Q1_2
import feature.ApiFeature
import io.sentry.internal.debugmeta.c_2
import legacy.LegacyDatabaseHelper
import sdk.SdkComponent

// The names Dispatcher's branches use, joined to the classes that hold them.
fun ApiFeature.version(): Long = getVersion()

fun RecyclerView.LayoutManager.childAt(index: Int): View? = getChildAt(index)

val ConfigUpdater.configProvider: c_2 get() = configRepository

// Whether a config has been loaded into the store.
fun c_2.v(): Boolean = s != null

fun SdkComponent.legacyDatabaseHelper() = LegacyDatabaseHelper(processEnvironment().context)

fun SdkComponent.keyValueRepository(): Q1_2 = settings()

/*
 * Extension helpers; legacyDatabaseHelper builds a new LegacyDatabaseHelper from the process
 * environment's context on every call.
 */
package app.delegate

import io.sentry.internal.debugmeta.c_2
import legacy.LegacyDatabaseHelper
import sdk.SdkComponent

// Whether a config has been loaded into the store.
fun c_2.hasLoadedConfig(): Boolean = s != null

fun SdkComponent.legacyDatabaseHelper() = LegacyDatabaseHelper(processEnvironment().context)

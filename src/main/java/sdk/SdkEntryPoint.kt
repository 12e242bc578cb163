/*
 * Stores the key, then initializes the locator and starts its task manager, in that order.
 */
package sdk

import android.content.Context
import app.locator.ServiceLocatorImpl

// Starts the SDK's measurements with the SDK key: stores the key, restores the saved config and schedules its tasks.
object SdkEntryPoint {
    @JvmStatic
    fun start(context: Context, apiKey: String) {
        // settings() needs SdkComponent.initialize to have run first, or its context!! throws.
        SdkHolder.sdkComponent.settings().putString("sdk_api_key", apiKey)
        val services = ServiceLocatorImpl.init(context)
        services.taskManager().start()
    }
}

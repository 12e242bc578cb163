package sdk

import android.content.Context
import app.tasks.TaskRunner
import app.tasks2.DispatchLambda

object SdkInitializer {
    val instance: SdkInitializer
        get() = this

    // Starts the SDK with the app's encoded secret: component, session, crash handling, stored secret.
    @JvmStatic
    fun initialize(context: Context, secret: String) {
        TaskRunner(SdkHolder.get(context), secret, DispatchLambda {}, 10).run()
    }

    @JvmStatic
    fun initialize(context: Context) {
        SdkHolder.sdkComponent.initialize(context.applicationContext)
    }

    // The SDK option as the device info reports it.
    @JvmStatic
    fun format(value: String?): String = value.orEmpty()
}

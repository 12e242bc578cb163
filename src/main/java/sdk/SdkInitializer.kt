/*
 * Two start paths for the SDK. The path with a secret hands the holder, the secret and a deferred
 * background start to a TaskRunner of kind 10 and runs it. The path without a secret only
 * initializes the shared SDK component with the application context.
 */
package sdk

import android.content.Context
import app.tasks.TaskRunner
import app.delegate.Dispatcher
import app.locator.ServiceLocatorImpl
import app.tasks2.DispatchLambda
import kotlin.concurrent.thread
import locator.SdkServiceLocator

object SdkInitializer {
    val instance: SdkInitializer
        get() = this

    // Starts the SDK with the app's encoded secret: component, session, crash handling, stored secret;
    // then the background start (migration, rescheduling, and the SDK itself with consent and a key).
    @JvmStatic
    fun initialize(context: Context, secret: String) {
        // This only wraps the start: no thread exists until the runner invokes this lambda.
        val background = DispatchLambda {
            thread(name = "SdkStart") {
                Dispatcher(SdkServiceLocator(SdkHolder.sdkComponent, ServiceLocatorImpl.init(context.applicationContext))).run()
            }
        }
        TaskRunner(SdkHolder.get(context), secret, background, 10).run()
    }

    @JvmStatic
    fun initialize(context: Context) {
        SdkHolder.sdkComponent.initialize(context.applicationContext)
    }

    // The SDK option as the device info reports it.
    @JvmStatic
    fun format(value: String?): String = value.orEmpty()
}

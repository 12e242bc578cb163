/*
 * Prepares the app process at startup. It installs multidex, forces light mode and starts Koin
 * with five modules, then stores a static instance. It hands a package-replaced receiver to a
 * TaskRunner on a background thread and initialises an SDK. In the process whose name equals the
 * package, it also sets up defaults and starts a URL fetch. The companion getters resolve from
 * Koin, so they only work after startKoin has run in onCreate.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import appservice.AppService
import config.AppConfig
import app.di.commonModule as coreModule
import app.di.dataModule
import defaults.AppDefaults
import app.di.testsModule as domainModule
import io.sentry.android.core.performance.AppStartMetrics
import java.util.concurrent.Executors
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.java.KoinJavaComponent
import app.di.scenesModule as presentationModule
import sdk.SdkInitializer
import app.di.networkModule as servicesModule
import app.tasks.TaskRunner
import urls.UrlsFetchViewModel
import values.MutableValue

open class Application : android.app.Application() {
    companion object {
        /**
         * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: Application

        /**
         * Looked up from the global Koin context on every access rather than cached, so it throws
         * if read before startKoin has run.
         */
        @JvmStatic
        val firstKoinService: AppService
            get() = KoinJavaComponent.get(AppService::class.java)

        @JvmStatic
        val secondKoinService: AppConfig
            get() = KoinJavaComponent.get(AppConfig::class.java)

    }

    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded by everything that
        // onCreate touches.
        MultiDex.install(this)
    }

    final override fun onCreate() {
        // Paired with onApplicationPostCreate at the end so the Sentry app-start metrics bracket
        // the whole of onCreate.
        AppStartMetrics.onApplicationCreate(this)

        super.onCreate()

        // Keeps the light theme whatever the system night-mode setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        val koinApplication = KoinApplication.init()
        koinApplication.androidContext(this)
        koinApplication.androidLogger(Level.INFO)
        koinApplication.modules(coreModule, dataModule, domainModule, presentationModule, servicesModule)
        // After this call, KoinJavaComponent.get and the companion getters can resolve
        // dependencies, which the SDK setup and URL fetch below rely on.
        startKoin(koinApplication)

        // Set after Koin starts and before TaskRunner is built, which receives it.
        instance = this

        val receiver = AppUpgradedReceiver()
        val intentFilter = IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED)
        val executorService = Executors.newCachedThreadPool()
        // execute returns at once, so onCreate carries on while the runner works on a pool thread.
        executorService.execute(TaskRunner(instance, receiver, intentFilter, 6))

        // Takes its context from the AppConfig that Koin resolves, plus a fixed string argument.
        SdkInitializer.initialize(
            secondKoinService.sdkSettings.appContext,
            "3xX1BDJkTE+xrgGshElb9cLUh5QmkRxD+7MIZc51a45g4VewT+po3eMLIyRouhDzTSlAilEGezGb3uUlVfxxqTTvx/irff7yiVPUkdrWbWcijBeGmaNGI0D/oVX9E4Z2Bi2Ljs+Y613gRhm8N/OEcwDJZtrPdaEuFLmy/XuTkryq1icqf08fX3vMAuUWVMcjdtAoD6uh7pg5j1PLc1EXVrSM1pCnlggq7pcgB0K6SLx3vtj30ChTyxzBSDa/KtISuiKE+IvzblOQpv64b+bFhTn4Ic3DkPkxB+gHgZ8nI9TuM/ILAKFg+nrI5Nq3s3NnzAxrWfZRy4WrdNFfYhSBC46UrwTHIHfBeZRts8ARISyQR+cuwEu5x/JNggpJFivJqcEZGbatX2mPhJqWSwMGtyZ16IQqP1rNVpfu5/L/SBHlTr0C5K27Ss8LrwTJ/GgCSXSe4JNJRIeKGrq8kn6d9bgVcgEYnhnmEEISJ6bGuYidRgPZlOMmDgcx+iHMPQCUvDsf6ASXXV9TeXxKXDp4OoEHQwMkJ8OTnuY7xsNBpwi7a4zQsAcFsjTufUEWYWmR+xlPTEIC9WQRo/VqST1e6S7y7MvfBmgFM3uV3QhcdZXMh05P8aaAWnc7PWHxV87OzSGvtFpX6VLIpB2D7WZYgKeA5ocEIP4WWSuV3PvJvg8hIWUSe162aE1I8srRpdc0TlI2E5FOvBCXvsk+NJcKIw=="
        )

        val my_pid = Process.myPid()
        // onCreate runs in every process of the app, so the code below finds which process this is
        // by matching its pid.
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

        val mProcess = manager?.runningAppProcesses ?: arrayListOf()
        for (processInfo in mProcess) {
            if (processInfo.pid == my_pid) {
                // The defaults setup and URL fetch run only in the process named after the
                // package, not in any secondary process.
                if (processInfo.processName != null && processInfo.processName == "meteor.test.and.grade.internet.connection.speed") {
                    AppDefaults.init(this)

                    val urlsFetchViewModel = KoinJavaComponent.get<UrlsFetchViewModel>(UrlsFetchViewModel::class.java)
                    urlsFetchViewModel.fetch(MutableValue())
                }
                // The pid is unique, so the search stops at the first match whether or not the
                // name matched.
                break;
            }
        }

        AppStartMetrics.onApplicationPostCreate(this)
    }
}

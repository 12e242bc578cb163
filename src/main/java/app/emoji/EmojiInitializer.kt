/*
 * Loads EmojiCompat metadata on a short-lived background thread and assembles a graph of memoized
 * providers from a stored Context. The context set by the constructor is shared by load,
 * createGraph, isCallerInstantApp and getPackageInfo2. createGraph and getPackageInfo2 fail if the
 * no-arg constructor left it null. isCallerInstantApp chooses between a PackageManager lookup and
 * InstantApps depending on whether it runs inside a call from another uid.
 */
package app.emoji

import androidx.emoji2.text.EmojiCompat
import app.adapter.Memoizer
import app.adapter.TypedAdapter
import app.config.ConfigClient
import app.crash.CrashReporter
import app.geometry.PolygonLoader
import app.inject.Provider
import app.instant.InstantApps
import app.platform.Platform
import app.providers.ProviderFactory
import app.tasks.TaskRunner
import app.threading.NamedThreadFactory
import app.variants.VariantFactory
import app.wiring.Dependencies
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EmojiInitializer : EmojiCompat.MetadataRepoLoader {

    @JvmField
    var context: Context? = null

    /**
     * Modes 2 and 3 keep the context exactly as passed. Every other value stores the application
     * context, which lives as long as the process.
     */
    constructor(context: Context, i: Int) {
        when (i) {
            2 -> this.context = context
            3 -> this.context = context
            else -> this.context = context.getApplicationContext()
        }
    }

    constructor()

    /**
     * Load EmojiCompat asynchronously
     *
     */
    override fun load(result: EmojiCompat.MetadataRepoLoaderCallback) {
        val threadFactory: ThreadFactory =
            NamedThreadFactory("EmojiCompatInitializer", 1)
        // With core size 0, max size 1 and an unbounded deque, tasks queue and run one at a time
        // on a single worker. The first execute starts that worker even though the core size is 0.
        val threadPoolExecutor: ThreadPoolExecutor =
            ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque(), threadFactory)
        // Lets the worker exit after 15 idle seconds, so no thread lingers once loading finishes.
        threadPoolExecutor.allowCoreThreadTimeOut(true)

        // The executor is handed to TaskRunner together with the callback, so the task can
        // schedule further work on the same single thread.
        threadPoolExecutor.execute(
            TaskRunner(this, result, threadPoolExecutor, 7)
        )
    }

    fun createGraph(): EmojiGraph {
        val context: Context? = this.context

        // Throws IllegalStateException naming Context when the instance came from the no-arg
        // constructor.
        checkNotNull(context) { Context::class.java.canonicalName + " must be set" }

        val factory: EmojiGraph = EmojiGraph()

        // Build order matters: contextFactory and secondaryFactory must be assigned before the
        // later lines cast and read them back from the graph.
        factory.baseProvider = Memoizer.memoize(ExecutorSource.INSTANCE)
        val contextFactory = TypedAdapter(context, 0)
        factory.contextFactory = contextFactory
        val contextProviderFactory = ProviderFactory(contextFactory, 0)
        factory.primaryProvider = Memoizer.memoize(
            io.sentry.internal.debugmeta.c_2(12, contextFactory, contextProviderFactory)
        )
        val adapter = factory.contextFactory as TypedAdapter
        factory.secondaryFactory = ProviderFactory(adapter, 2)
        val memoizedFactory = Memoizer.memoize(ProviderFactory(adapter, 1))
        val secondaryFactory = factory.secondaryFactory as ProviderFactory
        // One memoized sharedProvider instance fills several slots in ConfigClient, CrashReporter,
        // Dependencies and PolygonLoader, so they all share the same provider.
        val sharedProvider = Memoizer.memoize(
            io.sentry.internal.debugmeta.c_2(18, secondaryFactory, memoizedFactory)
        )
        factory.sharedProvider = sharedProvider
        val variantFactory = VariantFactory(9)
        val sharedAdapter = factory.contextFactory as TypedAdapter
        val configClient = ConfigClient(sharedAdapter, sharedProvider, variantFactory, 21)
        val baseProvider = factory.baseProvider as Provider<*>
        val primaryProvider = factory.primaryProvider as Provider<*>
        val crashReporter =
            CrashReporter(baseProvider, primaryProvider, configClient, sharedProvider, sharedProvider, 7)
        val dependencies = Dependencies()
        dependencies.contextFactory = sharedAdapter
        dependencies.primaryProvider = primaryProvider
        dependencies.sharedProvider = sharedProvider
        dependencies.client = configClient
        dependencies.baseProvider = baseProvider
        dependencies.secondSharedProvider = sharedProvider
        dependencies.thirdSharedProvider = sharedProvider
        val polygonLoader = PolygonLoader(baseProvider, sharedProvider, configClient, sharedProvider)
        // The root provider is assembled last because it wraps the crash reporter, the dependency
        // set and the polygon loader built above.
        factory.rootProvider = Memoizer.memoize(
            ConfigClient(crashReporter, dependencies, polygonLoader, 15)
        )

        return factory
    }

    val isCallerInstantApp: Boolean
        get() {
            // Compares the Binder caller with this process. Outside an incoming Binder call, the
            // calling uid equals our own uid.
            val callingUid: Int = Binder.getCallingUid()
            val uid: Int = Process.myUid()
            val ctx: Context? = this.context
            if (callingUid != uid) {
                if (Platform.hasInstantAppSupport()) {
                    // For a foreign caller, the calling uid is resolved to a package name and that
                    // package is checked. A uid with no name yields false, and ctx!! throws if the
                    // context was never set.
                    val nameForUid: String? =
                        ctx!!.getPackageManager().getNameForUid(Binder.getCallingUid())
                    if (nameForUid == null) {
                        return false
                    }
                    return ctx.getPackageManager()
                        .isInstantApp(nameForUid)
                } else {
                    return false
                }
            } else {
                // When the caller is this process itself, the stored context is checked directly.
                return InstantApps.isInstantApp(ctx)
            }
        }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo2(i: Int, s: String): PackageInfo? {
        // i is passed as the PackageManager flags for package s. An unknown package raises
        // NameNotFoundException, and a null context throws NullPointerException.
        return context!!.getPackageManager().getPackageInfo(s, i)
    }
}

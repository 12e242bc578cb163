/*
 * Runs one video streaming measurement from start to end and reports its outcome. execute() picks
 * one video entry from the config by weighted chance and maps its platform. It then builds the URL
 * resolvers and either a Media3 or an ExoPlayer test, and resolves the playback URL. After that it
 * either ends the test at once with an error code or starts timers, helper threads and playback.
 * The calling thread then waits on a one-shot latch that onVideoTestFinished or cancel releases.
 * reportResult, which runs at most once, unhooks the player from this task and turns the stored
 * result into a job result or a failure for the listener.
 */
package app.measurement

import adaptive.AdaptiveUrlResolver
import adaptive.VideoResource
import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock
import app.calendar.style.CalendarItemStyle
import app.device.TelephonyInfo
import background.ErrorReporter
import background.TrafficStatsCollector
import background.TrafficStatsRunnable
import background.UrlCheckTask
import callbacks.PlayerCallback
import com.google.android.gms.internal.measurement.Q1_2
import connection.ConnectionRepository
import dependencies.DependenciesChecker
import events.EventRecorder
import exoplayer.ExoPlayerVideoTest
import io.sentry.hints.i_2
import io.sentry.internal.debugmeta.c_2
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import jobs.JobIdFactory
import libraries.ExoPlayerLibrary
import libraries.Media3Library
import live.FacebookLiveVideoChecker
import live.LiveVideoChecker
import measurement.UrlResolverSettings
import media3.Media3Helper
import media3.Media3VersionChecker
import media3.Media3VideoTest
import network.RequestClient
import org.json.JSONException
import pageresolvers.InnerTubeUrlResolver
import pageresolvers.PageUrlResolver
import pageresolvers.PatternUrlResolver
import pageresolvers.ScriptUrlDecoder
import parsing.ResponseParser
import patterns.PatternMatcher
import platform.Platform
import player.PlayerRunnable
import player.TrafficStatsHandler
import player.VideoPlayerTest
import quality.QualityUrlResolver
import quality.VideoQuality
import remote.LiveVideoCheckerFactory
import remote.RemoteUrlResponseMapper
import resolution.ResourceGetter
import results.VideoJobResult
import telephony.ContinuousNetworkDetector
import telephony.ServiceStateDetector
import traffic.TrafficStatsReader
import twitch.TwitchLiveVideoChecker
import videotest.ExoPlayerVersionChecker
import videotest.ResolvedUrl
import videotest.UnresolvedUrl
import videotest.VideoTestResult
import videotest.components.VideoTestComponents
import videotest.config.VideoTestConfig
import videotest.factory.VideoTestFactory

/**
 * Only the parameters declared with val stay as properties for building the player test. The rest
 * go straight to BaseNetworkTask.
 */
@Suppress("LongParameterList")
class VideoMeasurementTask(
    val testFactory: VideoTestFactory,
    val videoMeasurementResultMapper: i_2,
    val dateTimeRepository: CalendarItemStyle,
    val sharedJobDataRepository: SharedJobDataRepository,
    val deviceSdk: TelephonyInfo,
    val networkGenerationChecker: app.components.MeasurementComponents,
    val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    val media3VersionChecker: Media3VersionChecker,
    val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    val liveVideoCheckerFactory: LiveVideoCheckerFactory,
    val urlResolverSettings: UrlResolverSettings?,
    val networkDetector: Q1_2,
    val dependenciesChecker: DependenciesChecker,
    jobIdFactory: JobIdFactory,
    serviceStateDetector: ServiceStateDetector,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    connectionRepository: ConnectionRepository,
    taskName: String
) : BaseNetworkTask(
    jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector,
    serviceStateDetector, connectionRepository, taskName
) {

    /**
     * Given to the player as its listener in execute() and detached again in reportResult.
     */
    val videoTestListener: Q1_2

    /**
     * Set once execute() has built the test. cancel and reportResult read it through a null-safe
     * chain, so a call made before that point skips the player steps.
     */
    var components: VideoTestComponents? = null
    /**
     * Has a count of one. The first countDown, from onVideoTestFinished or cancel, releases
     * execute(), and later calls change nothing.
     */
    val latch: CountDownLatch
    /**
     * Stays null unless the player delivers a result. reportResult treats null as a failure.
     */
    var result: VideoTestResult? = null
    val jobType: String
    /**
     * Sent with onError when no result exists. It is set to "unknown" in init and is not changed
     * in this class.
     */
    var failureReason: String
    /**
     * Guards reportResult, which both execute() and cancel reach, so the result or failure is sent
     * only once.
     */
    private val reported = java.util.concurrent.atomic.AtomicBoolean()

    /**
     * Returns the fixed job type "VIDEO" that init assigns.
     */
    override fun getTestType(): String {
        return this.jobType
    }

    init {
        this.videoTestListener = Q1_2(17, this, taskName)
        this.latch = CountDownLatch(1)
        this.failureReason = "unknown"
        this.jobType = "VIDEO"
    }

    @Suppress("LongMethod", "MagicNumber")
    @Throws(
        IOException::class,
        InterruptedException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        JSONException::class
    )
    /**
     * Blocks the calling thread until the latch is released. That thread must therefore not be one
     * that has to deliver onVideoTestFinished, or the wait never ends. Config, JSON, pattern and
     * I/O errors thrown while building the test leave this method before any wait.
     */
    override fun execute(timeoutMs: Long, dataEndpoint: String, trackLocation: Boolean) {
        super.execute(timeoutMs, dataEndpoint, trackLocation)

        val videoConfig = this.getTaskConfig().measurementConfig.videoConfig

        val bInMeasurementTask = this.remoteUrlResponseMapper
        val videoList = videoConfig.items

        // Pick one video entry, weighted by the cumulative probabilities of the entries
        val random = Random().nextInt(100) + 1
        // The draw runs from 1 to 100, and each entry owns the slice from cumulative + 1 up to
        // cumulative + probability. With probabilities 50, 30 and 20 and a draw of 65, entry 0
        // covers 1 to 50 and entry 1 covers 51 to 80, so index 1 is chosen.
        var cumulativeProbability = 0
        // Stays -1 if no slice holds the draw, for example when the probabilities add up to less
        // than the drawn number. The list lookup below then throws.
        var selectedIndex = -1

        for (i in videoList.indices) {
            val probability = videoList[i].probability
            if (random > cumulativeProbability && random <= cumulativeProbability + probability) {
                selectedIndex = i
                break
            }
            cumulativeProbability += probability
        }

        val videoConfigItem = videoList[selectedIndex]

        // Bundles the entry's platform, resource, quality, stream options and sampling share with
        // the shared timeouts and resolver mode. It becomes the player's testConfig, and the
        // timeouts are later read back from there.
        val videoTestWithId = VideoTestConfig(
            videoConfigItem.probability,
            videoConfigItem.platform,
            videoConfigItem.resource,
            videoConfigItem.quality,
            videoConfig.testLengthMs,
            videoConfig.globalTimeoutMs,
            videoConfig.initialisationTimeoutMs,
            videoConfig.bufferingTimeoutMs,
            videoConfig.seekingTimeoutMs,
            videoConfig.videoInfoRequestTimeoutMs,
            videoConfig.useAlternateMode,
            videoConfig.resolverMode,
            videoConfigItem.streamOptions,
            videoConfigItem.samplingPercentage,
            videoConfig.trafficStatsIntervalMs
        )

        val videoTest = videoConfigItem
        // Uppercasing with Locale.US keeps locale-specific case rules, such as the Turkish dotted
        // i, out of the comparison below.
        val platformName = videoConfigItem.platform.uppercase(Locale.US)

        // Names not in this list become UNKNOWN. UNKNOWN gets no URL format, resolver, live
        // checker or adaptive resolver below, so its resource is played as given.
        val videoPlatform = when {
            platformName == Platform.YOUTUBE.platformName -> Platform.YOUTUBE

            platformName == Platform.FACEBOOK.platformName -> Platform.FACEBOOK

            platformName == Platform.NETFLIX.platformName -> Platform.NETFLIX

            platformName == Platform.CLOUDFRONT.platformName -> Platform.CLOUDFRONT

            platformName == Platform.CLOUDFLARE.platformName -> Platform.CLOUDFLARE

            platformName == Platform.GOOGLECLOUD.platformName -> Platform.GOOGLECLOUD

            platformName == Platform.AKAMAI.platformName -> Platform.AKAMAI

            platformName == Platform.TWITCH.platformName -> Platform.TWITCH

            else -> Platform.UNKNOWN
        }

        // A null format later makes the code skip every resolver. The Facebook format turns the
        // resource into a video page URL, and Twitch's "%s" passes the resource through unchanged.
        val urlFormat = when (videoPlatform) {
            Platform.YOUTUBE -> videoConfig.youtubeUrlFormat
            Platform.FACEBOOK -> "https://www.facebook.com/facebook/videos/%s"
            Platform.TWITCH -> "%s"
            else -> null
        }

        val componentsOfTestInMeasurementTask =
            this.testFactory.resolverDependencies

        val resolverMode = videoConfig.resolverMode

        // Only YouTube and Facebook get a platform resolver, and every other platform gets null.
        val urlResolver: ResourceGetter? = when (videoPlatform) {
            Platform.YOUTUBE -> {
                // Resolver mode 4 decodes with the script from the config. Every other mode uses
                // Media3Helper.
                val decoder = if (resolverMode != 4) {
                    Media3Helper()
                } else {
                    ScriptUrlDecoder(videoConfig.decoderScript)
                }

                // Mode 5 selects the InnerTube resolver and mode 4 the pattern resolver. Any other
                // mode, including 6, selects the page resolver.
                when (resolverMode) {
                    5 -> {
                        val requestClient = componentsOfTestInMeasurementTask.requestClient as RequestClient
                        val innerTubeConfig = videoConfig.innerTubeConfig
                        val connectionChecker = componentsOfTestInMeasurementTask.connectionChecker as Q1_2
                        val errorReporter = componentsOfTestInMeasurementTask.errorReporter as ErrorReporter
                        InnerTubeUrlResolver(
                            connectionChecker,
                            requestClient,
                            videoTest.quality,
                            videoTest.streamOptions,
                            decoder,
                            innerTubeConfig,
                            errorReporter
                        )
                    }

                    4 -> {
                        val extractionPattern = videoConfig.extractionPattern
                        val matcher = PatternMatcher()
                        // The extraction pattern from the config is compiled on every run. An
                        // invalid expression throws PatternSyntaxException out of execute().
                        matcher.pattern = Pattern.compile(extractionPattern)
                        val requestClient = componentsOfTestInMeasurementTask.requestClient as RequestClient
                        val resolverEndpoint = videoConfig.resolverEndpoint
                        val connectionChecker = componentsOfTestInMeasurementTask.connectionChecker as Q1_2
                        val errorReporter = componentsOfTestInMeasurementTask.errorReporter as ErrorReporter
                        PatternUrlResolver(
                            connectionChecker,
                            requestClient,
                            videoTest.quality,
                            videoTest.streamOptions,
                            decoder,
                            matcher,
                            resolverEndpoint,
                            errorReporter
                        )
                    }

                    else -> {
                        val requestClient = componentsOfTestInMeasurementTask.requestClient as RequestClient
                        val errorReporter = componentsOfTestInMeasurementTask.errorReporter as ErrorReporter
                        val connectionChecker = componentsOfTestInMeasurementTask.connectionChecker as Q1_2
                        PageUrlResolver(
                            connectionChecker,
                            requestClient,
                            videoTest.quality,
                            videoTest.streamOptions,
                            decoder,
                            errorReporter
                        )
                    }
                }
            }

            Platform.FACEBOOK -> {
                val connectionChecker =
                    componentsOfTestInMeasurementTask.connectionChecker as Q1_2
                val requestClient = componentsOfTestInMeasurementTask.requestClient as RequestClient
                val errorReporter =
                    componentsOfTestInMeasurementTask.errorReporter as ErrorReporter
                val resolver = QualityUrlResolver(
                    connectionChecker,
                    requestClient,
                    errorReporter
                )
                // Only "SD" selects SD. "HD" and any other string, such as one naming an adaptive
                // stream, end up as HD.
                resolver.quality = when (videoTest.quality) {
                    "SD" -> VideoQuality.SD
                    "HD" -> VideoQuality.HD
                    else -> VideoQuality.HD
                }
                resolver
            }

            else -> null
        }

        // Describes the chosen video for the adaptive resolver built below.
        val createResourceType = VideoResource(videoPlatform, videoTest.quality, videoTest.resource)
        var remoteUserIdentificationGetter: LiveVideoChecker? = null
        if (this.liveVideoCheckerFactory != null) {
            // Only Facebook, YouTube and Twitch get a live checker. It is used only as an argument
            // to the adaptive resolver.
            remoteUserIdentificationGetter = when (videoPlatform) {
                Platform.FACEBOOK -> FacebookLiveVideoChecker(
                    this.liveVideoCheckerFactory.requestHelper as c_2,
                    this.liveVideoCheckerFactory.responseParser as ResponseParser
                )

                Platform.YOUTUBE -> RemoteUrlResponseMapper()
                Platform.TWITCH -> TwitchLiveVideoChecker()
                else -> null
            }
        }

        // Built only for YouTube, Facebook and Twitch, and only when the quality string contains
        // "ADAPTIVE" or "LIVE". A plain "HD", for example, leaves it null.
        val adaptiveResolver: AdaptiveUrlResolver? = when (videoPlatform) {
            Platform.YOUTUBE, Platform.FACEBOOK, Platform.TWITCH -> if (!videoTest.quality.contains(
                    "ADAPTIVE"
                ) && !videoTest.quality.contains("LIVE")
            ) null else {
                AdaptiveUrlResolver(
                    componentsOfTestInMeasurementTask.connectionChecker as Q1_2,
                    componentsOfTestInMeasurementTask.requestClient as RequestClient,
                    bInMeasurementTask,
                    createResourceType,
                    videoConfig.adaptiveResolverUrl,
                    remoteUserIdentificationGetter,
                    this.urlResolverSettings,
                    componentsOfTestInMeasurementTask.errorReporter as ErrorReporter
                )
            }

            else -> null
        }


        val useMedia3 = videoConfig.videoPlaybackLibrary
        val media3Available = DependenciesChecker.isAvailable(Media3Library.MEDIA3)
        val exoPlayerAvailable = DependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER)

        // An explicit "media3" setting uses Media3 exactly when that library is present. Any other
        // setting prefers ExoPlayer and falls back to Media3. If neither library is present,
        // ExoPlayer is built anyway, and the isLibraryAvailable check below decides whether it can
        // run.
        val shouldUseMedia3 = when {
            useMedia3 == "media3" -> media3Available
            exoPlayerAvailable -> false
            media3Available -> true
            else -> false
        }

        val playerTest: VideoPlayerTest = if (shouldUseMedia3) {
            Media3VideoTest(
                this.testFactory.context,
                this.networkDetector,
                this.deviceSdk,
                this.networkGenerationChecker,
                this.media3VersionChecker,
                this.testFactory.media3Helper,
                this.testFactory.media3LoadControlFactory,
                this.testFactory.media3TrackSelectorFactory,
                this.dateTimeRepository,
                this.testFactory.playerTracker,
                this.testFactory.threadFactory,
                this.testFactory.eventTracker,
                this.testFactory.media3ListenerFactory
            )
        } else {
            ExoPlayerVideoTest(
                this.testFactory.context,
                this.networkDetector,
                this.deviceSdk,
                this.networkGenerationChecker,
                this.exoPlayerVersionChecker,
                this.testFactory.exoPlayerComponentFactory,
                this.testFactory.exoPlayerSecondaryComponentFactory,
                this.testFactory.exoPlayerLoadControlFactory,
                this.dateTimeRepository,
                this.testFactory.playerTracker,
                this.testFactory.threadFactory,
                this.testFactory.eventTracker,
                this.testFactory.exoPlayerListenerFactory
            )
        }

        // These settings must be in place before the URL is resolved and the test starts, because
        // the later steps read testConfig and platform back from the player.
        playerTest.testLengthMs = videoConfig.testLengthMs

        playerTest.testConfig = videoTestWithId

        // The order is fixed: min buffer, max buffer, buffer for playback, then buffer for
        // playback after a rebuffer. The array carries no names, so keep the positions when
        // editing.
        val borderLineArray = IntArray(4)
        val videoTestVarFirstBorderLine = videoConfig.bufferForPlaybackMs
        val varFirstBorderLine = videoConfig.bufferForPlaybackAfterRebufferMs
        borderLineArray[0] = videoConfig.minBufferMs
        borderLineArray[1] = videoConfig.maxBufferMs
        borderLineArray[2] = videoTestVarFirstBorderLine
        borderLineArray[3] = varFirstBorderLine

        playerTest.loadControlValues = borderLineArray

        var varAdaptiveConfig = videoConfig.adaptiveConfig
        // Use sampling setting from videoConfigItem
        val samplingRate = videoTest.samplingPercentage
        // Only a rate from 0 to 100 overrides useNewUrlLogic. The draw runs from 1 to 100, so 0
        // never enables it, 100 always does, and 30 enables it on draws 1 to 30. Rates outside the
        // range keep the config value.
        if (samplingRate in 0..100) {
            val random1 = Random().nextInt(100) + 1
            val shouldUseNewUrlLogic = random1 <= samplingRate
            varAdaptiveConfig = varAdaptiveConfig.copy(useNewUrlLogic = shouldUseNewUrlLogic)
        }

        playerTest.adaptiveConfig = varAdaptiveConfig

        playerTest.platform = videoPlatform

        // Kept in the field so that cancel and reportResult can reach the player.
        components = VideoTestComponents(
            playerTest,
            videoPlatform,
            videoTest.resource,
            urlFormat,
            urlResolver,
            videoConfig.testLengthMs,
            adaptiveResolver
        )


        // Gives the player a reference back to this task.
        components?.videoTest?.measurementTask = this
        // A null format becomes blank, which below means no resolver is used.
        val formatOrBlank = urlFormat ?: ""

        // Remote resolution is used for live/adaptive streams, otherwise the platform resolver
        val resolvedUrl: ResolvedUrl = if (adaptiveResolver != null && !formatOrBlank.isBlank() &&
            (resolverMode == 6 && videoPlatform == Platform.YOUTUBE || (videoPlatform == Platform.FACEBOOK || videoPlatform == Platform.TWITCH))
        ) {
            // The remote path is taken when the adaptive resolver exists, the format is set, and
            // the platform is either YouTube in resolver mode 6 or Facebook or Twitch. Inside the
            // parentheses && binds tighter than ||.
            adaptiveResolver.getResource(
                videoTest.resource,
                formatOrBlank
            )
        } else if (urlResolver != null && !formatOrBlank.isBlank()) {
            // A null answer from the platform resolver is replaced by UnresolvedUrl, so the checks
            // below always receive an object.
            urlResolver.getResource(videoTest.resource, formatOrBlank) ?: UnresolvedUrl()
        } else {
            // With no resolver or no format, as for CLOUDFRONT or AKAMAI, the configured resource
            // itself is treated as the playback URL.
            ResolvedUrl(videoTest.resource)
        }

        // Set before the branches below, so the test has its listener and result callback in every
        // branch, including the early-error ones.
        playerTest.listener = videoTestListener
        playerTest.resultCallback = this
        // Cleared so that this run starts as unfinished.
        playerTest.finished.set(false)

        // Holds the error code of an early exit. It stays empty when playback starts.
        var platform = ""

        val libraryOutput = playerTest.isLibraryAvailable(resolvedUrl)

        // The checks run in this order: missing library, empty URL, no connection. The first one
        // that fails sets the error and finishes the test without starting playback. A required
        // library named X, for example, gives "X_LIBRARY_UNAVAILABLE".
        if (!libraryOutput) {
            platform = playerTest.getRequiredLibrary(resolvedUrl).name + "_LIBRARY_UNAVAILABLE"
            playerTest.setError(platform)
            playerTest.finishTest()
        } else if (!resolvedUrl.hasUrl()) {
            val testPlatform = playerTest.platform
            // Uses the same platform and mode rule as the remote path above, so an empty URL from
            // that path is reported as resolved remotely.
            if (playerTest.testConfig.resolverMode == 6 && testPlatform == Platform.YOUTUBE ||
                testPlatform == Platform.FACEBOOK || testPlatform == Platform.TWITCH
            ) {
                platform = "EMPTY_URL_RESOLVED_REMOTELY"
                playerTest.setError(platform)
                playerTest.finishTest()
            } else {
                platform = "EMPTY_URL"
                playerTest.setError(platform)
                playerTest.finishTest()
            }
        } else if (!playerTest.networkDetector.isConnected()) {
            platform = "NO_CONNECTION"
            playerTest.setError(platform)
            playerTest.finishTest()
        } else {
            val videoUrl = resolvedUrl.url


            playerTest.videoUrl = videoUrl
            // Start times use the uptime clock, so changes to the wall-clock time don't shift
            // measured durations.
            playerTest.testStartTime = SystemClock.uptimeMillis()

            val progressThread = playerTest.progressThread
            // A new progress thread is made only when none exists or the old one is interrupted,
            // so repeated runs don't stack updater threads.
            if (progressThread == null || progressThread.isInterrupted) {
                playerTest.progressThread = playerTest.threadFactory.newThread(playerTest.progressRunnable)
                playerTest.progressThread.priority = Thread.MAX_PRIORITY
                playerTest.progressThread.name = "PROGRESS-UPDATER-THREAD"
                playerTest.progressThread.start()
            }

            // Checks the URL on the AsyncTask thread pool. The callback is held through a
            // WeakReference, so the check does not by itself keep it alive.
            WeakReference(PlayerCallback(playerTest, 2)).let {
                UrlCheckTask(0).apply {
                    callbackReference = it
                }.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    videoUrl,
                )
            }

            playerTest.addEvent("START_INITIALISATION", null)
            playerTest.initialisationStartTime = SystemClock.uptimeMillis()
            playerTest.onInitialisationStarted()

            // A global timeout of zero or less turns the global timer off. The other timeouts
            // below are scheduled whatever their value.
            var timeout = playerTest.testConfig.globalTimeoutMs
            if (timeout > 0L) {
                playerTest.globalTimeoutMs = timeout
                Handler(playerTest.handlerThread.looper).post(PlayerRunnable(playerTest, 3))
                playerTest.scheduleTimeout(timeout.toInt(), "GLOBAL_TIMEOUT")
            }

            timeout = playerTest.testConfig.initialisationTimeoutMs.toLong()
            playerTest.initialisationTimeoutMs = timeout
            playerTest.scheduleTimeout(timeout.toInt(), "INITIALISATION_TIMEOUT")

            timeout = playerTest.testConfig.bufferingTimeoutMs.toLong()
            playerTest.bufferingTimeoutMs = timeout
            playerTest.scheduleTimeout(timeout.toInt(), "BUFFERING_TIMEOUT")

            timeout = playerTest.testConfig.seekingTimeoutMs.toLong()
            // Unlike the other timeouts, the seeking timeout is scheduled without being stored on
            // the player.
            playerTest.scheduleTimeout(timeout.toInt(), "SEEKING_TIMEOUT")

            timeout = playerTest.testConfig.videoInfoRequestTimeoutMs.toLong()
            playerTest.videoInfoRequestTimeoutMs = timeout
            playerTest.scheduleTimeout(timeout.toInt(), "VIDEO_INFO_REQUEST_TIMEOUT")

            Handler(playerTest.handlerThread.looper).post(PlayerRunnable(playerTest, 2))

            // Traffic stats are sampled every trafficStatsIntervalMs on a thread from the player's
            // factory. As with the progress thread, a thread is started only if none exists or the
            // old one is interrupted.
            val statsReader = TrafficStatsReader(1, false)
            val statsHandler = TrafficStatsHandler(playerTest)
            val trafficStatsInterval = playerTest.testConfig.trafficStatsIntervalMs
            val threadFactory = playerTest.threadFactory
            val collector = TrafficStatsCollector(statsReader, statsHandler, threadFactory, trafficStatsInterval)

            playerTest.trafficStatsCollector = collector

            val statsThread = collector.thread as Thread?
            if (statsThread == null || statsThread.isInterrupted) {
                val thread = threadFactory.newThread(TrafficStatsRunnable(collector, 0))
                collector.thread = thread
                thread.name = "TRAFFIC-STATS-THREAD"
                (collector.thread as Thread).start()
            }

            // Starts last, once the URL, timers and helper threads are in place.
            playerTest.startPlayback(resolvedUrl)
        }

        // Every branch above reaches this wait. It returns once onVideoTestFinished or cancel
        // counts the latch down.
        this.latch.await()

        super.complete(timeoutMs)

        // If cancel has already reported, this call returns at once because the reported flag is
        // already set.
        this.reportResult()
    }

    /**
     * Stops the player if one was built, reports, cancels in the base class, and only then
     * releases execute(). execute() then calls reportResult again, which the reported flag turns
     * into a no-op. If no result has arrived by then, this report is a failure.
     */
    override fun cancel(timeoutMs: Long) {
        val components = components
        components?.videoTest?.stop()

        this.reportResult()
        super.cancel(timeoutMs)
        latch.countDown()
    }

    // The player hands its result here when the playback ends; execute() then goes on.
    fun onVideoTestFinished(testResult: VideoTestResult) {
        // Stored before countDown. The latch makes this write visible to the thread that returns
        // from await in execute().
        result = testResult
        latch.countDown()
    }

    /*
     * Called when this measurement task is finished.
     */
    fun reportResult() {
        // compareAndSet lets exactly one caller through, even when execute() and cancel race.
        if (!reported.compareAndSet(false, true)) return

        // Sever measurement library <-> measurement task reference.
        components.let {
            // After this, the player no longer holds this task as its listener or result callback.
            it?.videoTest?.let { tests ->
                tests.listener = null
                tests.resultCallback = null
            }
        }

        val videoResult = result

        // No result means the player never delivered one, for instance after an early cancel. The
        // listener gets failureReason and the base class marks the task failed.
        if (videoResult == null) {
            val taskId = this.taskId
            listener?.onError(jobType, failureReason)

            super.fail(taskId)

            return
        }

        val taskId = this.taskId

        // Wall-clock time of the report, unlike the uptime clock used for durations.
        val currentTimeMillis = System.currentTimeMillis()

        val media3DashAvailable = DependenciesChecker.isAvailable(Media3Library.MEDIA3_DASH)
        val media3HlsAvailable = DependenciesChecker.isAvailable(Media3Library.MEDIA3_HLS)

        // Fields marked with !! must have been set by the player. A null in any of them throws
        // NullPointerException here after the reported flag is set, so no second attempt follows.
        // Both bandwidth values are multiplied by 1000, so an average of 2.5 becomes 2500.0.
        val videoJobResult = VideoJobResult(
            getId(),
            taskId,
            taskName,
            jobType,
            dataEndpoint,
            currentTimeMillis,
            videoResult.timeToFirstFrameMs,
            videoResult.initialBufferingTimeMs,
            videoResult.totalBufferingTimeMs,
            videoResult.playingTimeMs,
            videoResult.stallCount,
            videoResult.seekingTimeMs,
            getMetadata(),
            videoResult.platformName!!,
            videoResult.resource!!,
            videoResult.quality!!,
            videoResult.videoUrl!!,
            videoResult.bytesReceived,
            false,
            videoResult.events!!,
            videoResult.isAdaptive,
            videoResult.host!!,
            videoResult.ip!!,
            videoResult.testDurationMs,
            videoResult.bytesSent,
            videoResult.errorMessage!!,
            videoResult.videoHeight,
            videoResult.videoWidth,
            videoResult.codec!!,
            videoResult.bitrate,
            videoResult.frameRate,
            videoResult.averageBandwidth.toDouble() * 1000,
            videoResult.playbackRatio,
            videoResult.peakBandwidth.toDouble() * 1000,
            videoResult.droppedFrames,
            videoResult.qualityChanges,
            videoResult.rebufferCount,
            videoResult.resolution!!,
            videoResult.playerState,
            videoResult.videoStartTimeMs,
            videoResult.playerVersion!!,
            ExoPlayerVersionChecker.getExoPlayerVersion(),
            DependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER_DASH),
            exoPlayerVersionChecker.getDashVersion(),
            DependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE),
            exoPlayerVersionChecker.getHlsVersion(),
            videoResult.isLive,
            Media3VersionChecker.getMedia3Version(),
            media3HlsAvailable,
            media3DashAvailable
        )

        // Host and IP are stored under this taskId before the listener receives the result.
        val lastHost = videoResult.host
        sharedJobDataRepository.setLastHost(lastHost, this.taskId)

        sharedJobDataRepository.setLastIp(videoResult.ip, this.taskId)

        listener?.onResult(jobType, videoJobResult)
    }
}

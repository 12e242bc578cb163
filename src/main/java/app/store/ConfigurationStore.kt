/*
 * Holds the parts assigned after construction, namely the saver, the evaluator and the resolver
 * settings, plus two shared collections of recent results. analyse reads recipes through
 * configRepository and runs the evaluator over copies of those collections. DEFAULT has no config,
 * so its analyse always returns an empty list.
 */
package app.store

import app.assistant.RecipeEvaluator
import app.data.SharedJobDataRepository
import assistant.AnalysisResult
import io.sentry.internal.debugmeta.c_2
import jobs.JobResult
import measurement.SdkConfig
import measurement.UrlResolverSettings
import org.json.JSONObject

// Merged SDK store: the SDK server's base URL and player settings, and the assistant over recent results.
// As JobFactory's network resource it is also the video resolvers' request client.
class ConfigurationStore(@JvmField val configRepository: c_2?) : network.RequestClient() {
    /**
     * Null after the one-argument constructor; the secondary constructor sets this field and
     * recipeEvaluator.
     */
    @JvmField var jobResultSaver: SharedJobDataRepository? = null
    @JvmField var recipeEvaluator: RecipeEvaluator? = null
    @JvmField var urlResolverSettings: UrlResolverSettings? = null

    /**
     * A plain ArrayList; analyse copies it while holding its lock, so writers must lock on the
     * same list.
     */
    @JvmField
    val recentResults = ArrayList<JobResult>()

    // The latest JSON result of each job type.
    @JvmField
    val recentJson = HashMap<String, JSONObject>()

    /**
     * Sets the saver and evaluator; urlResolverSettings stays null until assigned.
     */
    constructor(jobResultSaver: SharedJobDataRepository, recipeEvaluator: RecipeEvaluator, configRepository: c_2) : this(configRepository) {
        this.jobResultSaver = jobResultSaver
        this.recipeEvaluator = recipeEvaluator
    }

    // The setting sdk.server.url points the SDK at its server.
    fun baseUrl(): String = System.getProperty("sdk.server.url") ?: DEFAULT_URL

    /**
     * Null until urlResolverSettings is assigned.
     */
    fun settings(): UrlResolverSettings? = urlResolverSettings

    fun analyse(): List<AnalysisResult> {
        // A null at any step, including a null configRepository, returns an empty list before the
        // evaluator is called.
        val recipes = (configRepository?.s as SdkConfig?)?.measurementConfig?.assistantConfig?.recipes ?: return emptyList()
        // Both collections are copied under their own locks, so the evaluator works on snapshots.
        // A null evaluator also gives an empty list.
        return recipeEvaluator?.evaluate(recipes, synchronized(recentResults) { ArrayList(recentResults) }, synchronized(recentJson) { HashMap(recentJson) }) ?: emptyList()
    }

    companion object {
        const val DEFAULT_URL = "http://localhost:8080"

        /**
         * Built once when the companion loads, with no config, saver or evaluator.
         */
        @JvmField
        val DEFAULT = ConfigurationStore(null)
    }
}

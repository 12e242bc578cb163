/*
 * Three booleans that say whether reports, ANRs and build IDs are collected.
 */
package crashsettings

class FeatureFlags(@JvmField val collectReports: Boolean, @JvmField val collectAnrs: Boolean, @JvmField val collectBuildIds: Boolean)

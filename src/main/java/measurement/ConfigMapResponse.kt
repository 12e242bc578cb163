package measurement

/**
 * The success outcome of config parsing, carrying the SdkConfig that was built.
 */
class ConfigMapResponse(@JvmField val config: SdkConfig)

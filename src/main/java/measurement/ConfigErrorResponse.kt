package measurement

/**
 * The failure outcome of config parsing, carrying the exception that was caught.
 */
class ConfigErrorResponse(@JvmField val exception: Exception)

package measurement

/**
 * A named endpoint string, with value equality from the data class.
 */
data class Endpoint(val endpoint: String, val name: String)

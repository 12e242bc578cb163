package measurement

/**
 * An empty class with no fields; it only marks a type.
 */
class BackgroundConfig

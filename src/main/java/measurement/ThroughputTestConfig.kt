/*
 * An empty class with no fields or behaviour.
 */
package measurement

class ThroughputTestConfig

/*
 * Declares an empty class with no constructor parameters and no members.
 */
package app.throughput

class ThroughputCalculator

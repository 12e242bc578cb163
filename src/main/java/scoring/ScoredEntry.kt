/*
 * An immutable holder for one Int score, exposed as a Java field.
 */
package scoring

class ScoredEntry(@JvmField val score: Int)

/*
 * Declares an empty marker interface with no members to implement.
 */
package W0

interface a_2

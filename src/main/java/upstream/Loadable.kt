/*
 * A marker interface with no members, naming what a load callback reports on.
 */
package upstream

interface Loadable

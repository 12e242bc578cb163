/*
 * Carries only an integer kind, fixed at construction.
 */
package app.mapper

class JobDataMapper(@JvmField val kind: Int)

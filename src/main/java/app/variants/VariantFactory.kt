/*
 * Only holds the int kind it is constructed with.
 */
package app.variants

class VariantFactory(@JvmField val kind: Int)

/*
 * Holds four untyped, nullable values fixed at construction, with no behaviour.
 */
package app.geometry

class PolygonLoader(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val fourth: Any?)

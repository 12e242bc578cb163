/*
 * Holds one nullable value of any type, exposed to Java as a public field.
 */
package widget

class ViewWrapper(@JvmField val view: Any?)

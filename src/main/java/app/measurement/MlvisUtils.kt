/*
 * Declares an empty class with no members.
 */
package app.measurement

class MlvisUtils

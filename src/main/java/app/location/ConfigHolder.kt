/*
 * Holds one mutable ResultParser slot, which stays null until a caller sets it.
 */
package app.location

import app.parser.ResultParser

class ConfigHolder {
    @JvmField
    var resultParser: ResultParser? = null
}

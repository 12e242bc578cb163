/*
 * Holds options as a MutableValue of String.
 */
package meteor.test.and.grade.internet.connection.speed.sdk

import values.MutableValue

class SdkManager {
    @JvmField
    val options = MutableValue<String>()
}

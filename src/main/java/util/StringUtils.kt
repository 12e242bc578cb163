/*
 * Exposes one shared SecureRandom, typed as java.util.Random, to Java as a static field.
 */
package util

import java.security.SecureRandom
import java.util.Random

object StringUtils {
    @JvmField
    val random: Random = SecureRandom()
}

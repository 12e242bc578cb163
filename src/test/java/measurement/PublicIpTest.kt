/*
 * PublicIp.isValid is true for type 1, a non-blank IP and time 5. It is false once the type or
 * time is -1, or the IP is blank or null.
 */
package measurement

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PublicIpTest {
    @Test
    fun validNeedsKnownTypeAndTimeAndANonBlankIp() {
        assertTrue(PublicIp(1, "203.0.113.7", 5L, true).isValid)
        assertFalse(PublicIp(-1, "203.0.113.7", 5L, true).isValid)
        assertFalse(PublicIp(1, " ", 5L, null).isValid)
        assertFalse(PublicIp(1, null, 5L, null).isValid)
        assertFalse(PublicIp(1, "203.0.113.7", -1L, true).isValid)
    }
}

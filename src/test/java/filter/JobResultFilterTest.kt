/*
 * Checks JobResultFilter.matchesCondition against single rules that ConfigMapper.parseRules builds
 * from the JSON shape of a recipe, so each operator is tested as it is parsed. Each case pairs an
 * operator and expected value with an actual value of some type. The assertions pin how mixed
 * types, numeric strings, a null actual and an unknown operator are answered.
 */
package filter

import app.config.ConfigMapper
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JobResultFilterTest {
    // Conditions come from the recipe JSON as ConfigMapper parses them.
    private fun condition(op: String, expected: Any) = ConfigMapper.parseRules(
        JSONArray().put(org.json.JSONObject().put("name", "DOWNLOAD").put("op", op).put("expected_value", expected))
    ).single()

    @Test
    fun answersEachOperator() {
        // The rule's name is taken from the name field.
        assertEquals("DOWNLOAD", condition("=", 5).name)
        assertTrue(JobResultFilter.matchesCondition(condition("=", 5), 5))
        // Int 5 and the String "5" count as equal, so != answers false.
        assertFalse(JobResultFilter.matchesCondition(condition("!=", 5), "5"))
        assertTrue(JobResultFilter.matchesCondition(condition(">", 5), 7))
        assertFalse(JobResultFilter.matchesCondition(condition("<", 5), 7))
        // Both strings read as numbers, and 1.5 < 2.5.
        assertTrue(JobResultFilter.matchesCondition(condition("<", "2.5"), "1.5"))
        // an Int against a Float is never ordered; a non-number never either
        assertFalse(JobResultFilter.matchesCondition(condition(">", "2.5"), 3))
        assertFalse(JobResultFilter.matchesCondition(condition(">", 1), "fast"))
        // contained and in both ask whether the actual contains the expected value, LTE inside
        // NR_LTE.
        assertTrue(JobResultFilter.matchesCondition(condition("contained", "LTE"), "NR_LTE"))
        assertTrue(JobResultFilter.matchesCondition(condition("in", "LTE"), "NR_LTE"))
        // A null actual never matches.
        assertFalse(JobResultFilter.matchesCondition(condition("=", 5), null))
        // The unknown operator ~ matches nothing, not even equal values.
        assertFalse(JobResultFilter.matchesCondition(condition("~", 5), 5))
    }
}

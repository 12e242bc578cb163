/*
 * lookup searches this scope and then each parent outward. declare writes only to this scope, so a
 * name in a child hides the parent's.
 */
package evaluation

import com.google.android.gms.internal.measurement.RuleValue

// Variables of the rule interpreter; a child sees its parent's names.
class Scope(private val parent: Scope? = null) {
    private val values = HashMap<String, RuleValue>()

    fun createChild() = Scope(this)

    fun declare(name: String, value: RuleValue) {
        values[name] = value
    }

    fun lookup(name: String): RuleValue? = values[name] ?: parent?.lookup(name)
}

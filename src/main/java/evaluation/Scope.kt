package evaluation

import com.google.android.gms.internal.measurement.p_2

// Variables of the rule interpreter; a child sees its parent's names.
class Scope(private val parent: Scope? = null) {
    private val values = HashMap<String, p_2>()

    fun createChild() = Scope(this)

    fun declare(name: String, value: p_2) {
        values[name] = value
    }

    fun lookup(name: String): p_2? = values[name] ?: parent?.lookup(name)
}

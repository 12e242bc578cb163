/*
 * Strings, numbers, booleans and null pass through unchanged. Maps become string-keyed maps,
 * iterables become lists, and other objects become maps of their non-static fields by name.
 */
package reflection

// Turns objects without their own serializer into maps and lists by reflection, maxDepth deep.
class ReflectionSerializer {
    @JvmField var visiting: MutableSet<Any> = HashSet()
    @JvmField var maxDepth = 0

    fun serialize(value: Any?, depth: Int = 0): Any? {
        if (value == null || value is String || value is Number || value is Boolean) return value
        // While maxDepth is still 0, every other value becomes its toString. visiting holds just
        // the current path, since finally removes each value, so only cycles are cut; an object
        // reached twice by separate branches is serialized both times.
        if (depth >= maxDepth || !visiting.add(value)) return value.toString()
        try {
            return when (value) {
                is Map<*, *> -> value.entries.associate { it.key.toString() to serialize(it.value, depth + 1) }
                is Iterable<*> -> value.map { serialize(it, depth + 1) }
                else -> value.javaClass.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.associate {
                    it.isAccessible = true
                    it.name to serialize(it.get(value), depth + 1)
                }
            }
        } finally {
            visiting.remove(value)
        }
    }
}

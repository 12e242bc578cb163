/*
 * Serializes a data-class result as its class name plus an array of its componentN values. It
 * rebuilds the result through the constructor whose parameter types match those components. write
 * and read recurse through nested data classes, lists and enums.
 */
package app.location.mapper

import jobs.JobResult
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

// A job result (a data class) as JSON: its class and its constructor values in order, nested ones included.
class JobResultMapper : MappingConverter<String, JobResult?> {

    /**
     * A null input throws at !!. For data class A(val x: Long, val s: String), A(5, "a") becomes
     * {"type": A's class name, "data": [5, "a"]}.
     */
    override fun map(input: Any?): String =
        JSONObject().put("type", input!!.javaClass.name).put("data", write(input)).toString()

    /**
     * Class.forName throws if the named class cannot be loaded.
     */
    override fun convert(input: String): JobResult? {
        val json = JSONObject(input)
        return read(json.get("data"), Class.forName(json.getString("type"))) as JobResult?
    }

    /**
     * Collects component1, component2 and so on, stopping at the first missing number, so the list
     * follows the data class's property order.
     */
    private fun components(type: Class<*>): List<Method> =
        generateSequence(1) { it + 1 }.map { n -> type.methods.firstOrNull { it.name == "component$n" } }
            .takeWhile { it != null }.filterNotNull().toList()

    private fun write(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Number, is Boolean, is String, is JSONArray, is JSONObject -> value
        is Enum<*> -> value.name
        is Collection<*> -> JSONArray(value.map { write(it) })
        else -> JSONArray(components(value.javaClass).map { write(it.invoke(value)) })
    }

    private fun read(value: Any?, type: Type): Any? {
        if (value == null || value == JSONObject.NULL) return null
        // A wildcard such as out T is read as its upper bound.
        if (type is WildcardType) return read(value, type.upperBounds[0])
        val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        return when {
            raw == String::class.java -> value.toString()
            // JSON may hold a number of any width, so each numeric field is converted to its
            // declared type.
            raw == Long::class.javaObjectType || raw == Long::class.javaPrimitiveType -> (value as Number).toLong()
            raw == Int::class.javaObjectType || raw == Int::class.javaPrimitiveType -> (value as Number).toInt()
            raw == Double::class.javaObjectType || raw == Double::class.javaPrimitiveType -> (value as Number).toDouble()
            raw == Float::class.javaObjectType || raw == Float::class.javaPrimitiveType -> (value as Number).toFloat()
            // A name that matches no constant throws NoSuchElementException.
            raw.isEnum -> raw.enumConstants.first { (it as Enum<*>).name == value }
            List::class.java.isAssignableFrom(raw) -> (value as JSONArray).let { array ->
                List(array.length()) { read(array.get(it), (type as ParameterizedType).actualTypeArguments[0]) }
            }
            // Types without components, such as Boolean or JSONObject, take the JSON value as it
            // is.
            components(raw).isEmpty() -> value
            else -> {
                val types = components(raw).map { it.returnType }
                // The matching constructor is the data class's primary one. A JSON null given to a
                // primitive parameter makes newInstance throw.
                val constructor = raw.declaredConstructors.first { it.parameterTypes.toList() == types }
                val array = value as JSONArray
                constructor.newInstance(*Array(types.size) { read(array.get(it), constructor.genericParameterTypes[it]) })
            }
        }
    }
}

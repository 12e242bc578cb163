/*
 * Walks a value recursively and emits it through the Dispatcher's write calls. Scalars are written
 * directly, maps become objects of named members, and anything else is first converted by the
 * reflection serializer.
 */
package serialization

import app.delegate.Dispatcher
import io.sentry.ILogger
import reflection.ReflectionSerializer

// Writes a value as JSON through the writer; other objects go through the reflection serializer.
class ObjectSerializer {
    @JvmField
    var reflectionSerializer: ReflectionSerializer? = null

    fun serialize(writer: Dispatcher, logger: ILogger, value: Any?) {
        when (value) {
            null -> writer.writeString(null)
            is String -> writer.writeString(value)
            is Boolean -> writer.writeBoolean(value)
            is Number -> writer.writeNumber(value)
            is Map<*, *> -> {
                writer.beginObject()
                for ((key, item) in value) {
                    // Keys are written with toString(), so a null key becomes the name "null".
                    writer.setName(key.toString())
                    serialize(writer, logger, item)
                }
                writer.endObject()
            }
            else -> {
                // Without a reflection serializer, plain is null and the value is written as null.
                val plain = reflectionSerializer?.serialize(value)
                // If the reflection serializer hands back the same object or an Iterable, the
                // value's toString() is written instead, so the recursion never repeats on that
                // same object.
                serialize(writer, logger, if (plain === value || plain is Iterable<*>) value.toString() else plain)
            }
        }
    }
}

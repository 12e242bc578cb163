/*
 * Wraps a JobResultMapper with its two directions swapped. map parses JSON text, so its input must
 * be a String. convert writes a result as text.
 */
package app.location.mapper

// The registry's mapper of one result type (kind): map reads a stored result's JSON, convert writes it.
open class CodeMapper(val kind: Int) : MappingConverter<Any?, Any?> {
    private val json = JobResultMapper()

    override fun map(input: Any?): Any? = json.convert(input as String)

    override fun convert(input: Any?): Any? = json.map(input)
}

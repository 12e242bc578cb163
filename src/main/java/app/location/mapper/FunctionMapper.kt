/*
 * Declares a two-way mapper and a factory for it. The factory's object parses a stored result's
 * JSON with map and writes it back with mapBack, both through one JobResultMapper.
 */
package app.location.mapper

import jobs.JobResult

// Maps one way with map and back with mapBack.
interface FunctionMapper<I, O> : Mapper {
    override fun map(input: Any?): O

    fun mapBack(output: O): I
}

// The registry's latency mappers (kind 1 HTTP head latency, 2 latency): a stored result's JSON to its result and back.
fun FunctionMapper(kind: Int): FunctionMapper<String, JobResult?> = object : FunctionMapper<String, JobResult?> {
    private val json = JobResultMapper()

    override fun map(input: Any?): JobResult? = json.convert(input as String)

    override fun mapBack(output: JobResult?): String = json.map(output)
}

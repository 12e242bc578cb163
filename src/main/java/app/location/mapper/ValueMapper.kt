/*
 * Passes every value to the wrapped mapper unchanged. Overload resolution picks the kind: (m,
 * 1.toByte()) gives 1, (m, 'x') gives 2, (m, 5) gives 3, and a FunctionMapper alone gives 4.
 */
package app.location.mapper

// Hands each value to the wrapped mapper; the constructor used sets the kind (0 to 4).
class ValueMapper private constructor(val kind: Int, val mapper: Mapper) : Mapper {
    constructor(mapper: Mapper) : this(0, mapper)
    constructor(mapper: Mapper, tag: Byte) : this(1, mapper)
    constructor(mapper: Mapper, tag: Char) : this(2, mapper)
    constructor(mapper: Mapper, tag: Int) : this(3, mapper)
    constructor(mapper: FunctionMapper<*, *>) : this(4, mapper)

    override fun map(input: Any?): Any? = mapper.map(input)
}

/*
 * Writes JSON tokens straight to a Writer and keeps each open scope as an integer state on a
 * stack. A name waits in deferredName until its value or scope needs it. writeDeferredName then
 * writes the comma and the quoted name and sets the top to 4. beforeValue writes the comma or
 * separator and moves the top state forward, so every value call must run these two in that order.
 * close pops a scope, and newline indents by depth only when indent is set.
 */
package io.sentry.vendor.gson.stream

import java.io.Writer

// A streaming JSON writer: out is the output, stack the scope stack of depth stackSize, indent the
// indent, separator the name separator, deferredName the name waiting for its value.
class JsonStreamWriter(@JvmField val out: Writer) {
    /**
     * The stack starts at depth one in state 6. The first top-level value moves it to 7, and after
     * that a further value throws unless lenient is set.
     */
    @JvmField var stack = IntArray(32).also { it[0] = 6 }
    @JvmField var stackSize = 1
    /**
     * When indent is null, no newlines or indentation are written at all; otherwise one indent
     * string is written per nesting level.
     */
    @JvmField var indent: String? = null
    @JvmField var separator = ":"
    @JvmField var lenient = false
    @JvmField var deferredName: String? = null

    // Writes the pending name, if any.
    fun writeDeferredName() {
        val name = deferredName ?: return
        val top = stack[stackSize - 1]
        // A name may follow only state 3 or state 5. From 5 a comma comes first, so the second
        // name in a scope is written as ,"b".
        if (top == 5) out.write(','.code) else if (top != 3) throw IllegalStateException("Nesting problem.")
        newline()
        // State 4 tells beforeValue that a name was just written and that the separator must come
        // next.
        stack[stackSize - 1] = 4
        string(name)
        deferredName = null
    }

    // Writes what goes before a value: a comma, the name separator, or nothing.
    fun beforeValue() {
        when (stack[stackSize - 1]) {
            // From state 1 the first value gets no comma, only the newline. The scope becomes 2,
            // so every later value gets a comma.
            1 -> { stack[stackSize - 1] = 2; newline() }
            2 -> { out.append(','); newline() }
            // After a name, the separator (":" by default) is written and the scope becomes 5, so
            // the next name is preceded by a comma.
            4 -> { out.append(separator); stack[stackSize - 1] = 5 }
            6 -> stack[stackSize - 1] = 7
            // A second top-level value throws unless lenient is set. When lenient, nothing is
            // written between the two values.
            7 -> if (!lenient) throw IllegalStateException("JSON must have only one top-level value.")
            else -> throw IllegalStateException("Nesting problem.")
        }
    }

    fun nullValue(): JsonStreamWriter {
        // The pending name must be written first because beforeValue expects state 4 after a name.
        // Name "a" followed by this call gives "a":null.
        if (deferredName != null) {
            writeDeferredName()
        }
        beforeValue()
        out.write("null")
        return this
    }

    // Closes the current scope: empty and nonempty are its two states, bracket the closing char.
    fun close(empty: Int, nonempty: Int, bracket: Char): JsonStreamWriter {
        val context = stack[stackSize - 1]
        if (context != nonempty && context != empty) throw IllegalStateException("Nesting problem.")
        if (deferredName != null) throw IllegalStateException("Dangling name: $deferredName")
        // The scope is popped before newline runs, so the closing bracket sits one indent level
        // shallower than the scope's contents.
        stackSize--
        if (context == nonempty) newline()
        out.write(bracket.code)
        return this
    }

    private fun newline() {
        val indent = indent ?: return
        out.write("\n")
        // Depth 1, the top level, writes no indent; each deeper scope adds one copy of the indent
        // string.
        for (i in 1 until stackSize) out.write(indent)
    }

    fun string(value: String) {
        out.write("\"")
        for (ch in value) {
            when {
                ch == '"' -> out.write("\\\"")
                ch == '\\' -> out.write("\\\\")
                ch < ' ' -> out.write(String.format("\\u%04x", ch.code))
                else -> out.write(ch.code)
            }
        }
        out.write("\"")
    }
}

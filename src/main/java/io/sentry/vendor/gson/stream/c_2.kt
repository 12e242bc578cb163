package io.sentry.vendor.gson.stream

import java.io.Writer

// A streaming JSON writer: c is the output, r the scope stack of depth s, t the indent, u the
// name separator, v lenient, w the name waiting for its value.
class c_2(@JvmField val c: Writer) {
    @JvmField var r = IntArray(32).also { it[0] = 6 }
    @JvmField var s = 1
    @JvmField var t: String? = null
    @JvmField var u = ":"
    @JvmField var v = false
    @JvmField var w: String? = null

    // Writes the pending name, if any.
    fun A() {
        val name = w ?: return
        val top = r[s - 1]
        if (top == 5) c.write(','.code) else if (top != 3) throw IllegalStateException("Nesting problem.")
        newline()
        r[s - 1] = 4
        string(name)
        w = null
    }

    // Writes what goes before a value: a comma, the name separator, or nothing.
    fun c() {
        when (r[s - 1]) {
            1 -> { r[s - 1] = 2; newline() }
            2 -> { c.append(','); newline() }
            4 -> { c.append(u); r[s - 1] = 5 }
            6 -> r[s - 1] = 7
            7 -> if (!v) throw IllegalStateException("JSON must have only one top-level value.")
            else -> throw IllegalStateException("Nesting problem.")
        }
    }

    fun r(): c_2 {
        if (w != null) {
            A()
        }
        c()
        c.write("null")
        return this
    }

    fun w(value: String) = string(value)

    // Closes the current scope: empty and nonempty are its two states, bracket the closing char.
    fun j(empty: Int, nonempty: Int, bracket: Char): c_2 {
        val context = r[s - 1]
        if (context != nonempty && context != empty) throw IllegalStateException("Nesting problem.")
        if (w != null) throw IllegalStateException("Dangling name: $w")
        s--
        if (context == nonempty) newline()
        c.write(bracket.code)
        return this
    }

    private fun newline() {
        val indent = t ?: return
        c.write("\n")
        for (i in 1 until s) c.write(indent)
    }

    private fun string(value: String) {
        c.write("\"")
        for (ch in value) {
            when {
                ch == '"' -> c.write("\\\"")
                ch == '\\' -> c.write("\\\\")
                ch < ' ' -> c.write(String.format("\\u%04x", ch.code))
                else -> c.write(ch.code)
            }
        }
        c.write("\"")
    }
}

package E3

interface a_2 {
    fun l(elements: Array<StackTraceElement>): Array<StackTraceElement>
}

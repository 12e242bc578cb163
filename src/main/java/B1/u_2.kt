package B1

interface u_2 {
    fun i(): Long
}

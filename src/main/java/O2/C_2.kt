package O2

class C_2 {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = 0
}

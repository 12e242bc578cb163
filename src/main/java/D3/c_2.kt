package D3

class c_2(@JvmField val maxCustomExceptionEvents: Int)

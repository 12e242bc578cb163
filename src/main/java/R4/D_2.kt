package R4

// One Wi-Fi information element: its bytes in Base64, its id and extension id.
data class D_2(val data: String, val id: Int, val idExt: Int)

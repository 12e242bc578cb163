package app.job

// One Wi-Fi information element: its bytes in Base64, its id and extension id.
data class EncodedInformationElement(val data: String, val id: Int, val idExt: Int)

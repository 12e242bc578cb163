package D3

interface g_2 {
    fun p(z: w3.z_2?, json: org.json.JSONObject?): d_2
}

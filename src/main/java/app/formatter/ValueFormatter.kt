/*
 * Turns encoded information elements into JSON array text, one object per element with data, id
 * and id_ext keys; an empty list gives [].
 */
package app.formatter

import app.job.EncodedInformationElement
import org.json.JSONArray
import org.json.JSONObject

class ValueFormatter(@JvmField val kind: Int) {
    // Kind 26: Wi-Fi information elements as the JSON text that WF_INFORMATION_ELEMENTS carries.
    fun format(elements: List<EncodedInformationElement>): String =
        JSONArray(elements.map { JSONObject().put("data", it.data).put("id", it.id).put("id_ext", it.idExt) }).toString()
}

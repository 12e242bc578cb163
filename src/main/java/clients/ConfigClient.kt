package clients

import android.content.ClipDescription
import android.net.Uri

// Kind 22: input content (URI, description, link) before API 25.
class ConfigClient(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?, val kind: Int)

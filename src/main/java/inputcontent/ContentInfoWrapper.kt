/*
 * Holds a content Uri, its clip description and an optional link Uri.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri

class ContentInfoWrapper(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?)

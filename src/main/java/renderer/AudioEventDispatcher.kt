/*
 * Pairs an optional Handler with an optional exception listener; either one may be null.
 */
package renderer

import android.os.Handler

class AudioEventDispatcher(val handler: Handler?, val listener: ((Exception?) -> Unit)?)

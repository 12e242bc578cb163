/*
 * Holds a listener holder reference and adds no behavior of its own.
 */
package location

import common.ListenerHolderRef

class CallbackRelay(@JvmField val holderRef: ListenerHolderRef)

/*
 * current can be swapped at any time; holder throws unless current holds a ListenerHolder.
 */
package common

import listener.ListenerHolder

// Points at the listener holder that currently receives a registration's callbacks.
class ListenerHolderRef(@JvmField var current: Any?) {
    fun holder(): ListenerHolder = current as ListenerHolder
}

/*
 * Holds an app context provider and a coroutine dispatcher; it declares no methods.
 */
package app.server

import app.context.AppContextProvider
import kotlinx.coroutines.CoroutineDispatcher

class ServerRepository(@JvmField val contextProvider: AppContextProvider, @JvmField val defaultDispatcher: CoroutineDispatcher)

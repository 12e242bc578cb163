/*
 * Carries one network request mode, given directly or as an ordinal.
 */
package app.network.state

class NetworkTypeMapper(@JvmField val networkRequestMode: NetworkRequestProvider.NetworkRequestMode) {
    // The mode by its ordinal, as the compiled definitions pass it.
    constructor(mode: Int) : this(NetworkRequestProvider.NetworkRequestMode.values()[mode])
}

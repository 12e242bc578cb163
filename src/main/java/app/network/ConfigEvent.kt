/*
 * Lists the connectivity change kinds, with OTHER for anything else; the constants carry nothing
 * beyond name and ordinal.
 */
package app.network

// Connectivity events that make ConfigLoader re-check its config, each debounced on its own.
enum class ConfigEvent {
    CELLULAR_CONNECTED_STATE_UPDATED, WIFI_CONNECTED_STATE_UPDATED, WIFI_ON_OFF, CONNECTIVITY_STATE_UPDATED,
    CONNECTIVITY_CHANGE_UPDATED, NETWORK_BLOCKED_UPDATED, OTHER
}

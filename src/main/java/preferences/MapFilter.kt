/*
 * Entries are matched by stored value, not by position.
 */
package preferences

// The results the map shows, stored as value in the preference pref_map_filter.
enum class MapFilter(val value: Int) {
    ALL(0),
    BEST(1),
    WORST(2);

    companion object {
        @JvmStatic
        fun getSelectedFilterFromValue(value: Int): MapFilter = values().firstOrNull { it.value == value } ?: ALL
    }
}

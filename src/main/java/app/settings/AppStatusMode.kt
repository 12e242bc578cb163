/*
 * Maps stored integers to modes. fromValue gives ANY for an unknown value such as 3 or -1, so an
 * unrecognised setting applies at all times.
 */
package app.settings

// When a task's data usage limit applies: always, or only with the app in the foreground or background.
enum class AppStatusMode(@JvmField val value: Int) {
    ANY(0), FOREGROUND(1), BACKGROUND(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): AppStatusMode = values().firstOrNull { it.value == value } ?: ANY
    }
}

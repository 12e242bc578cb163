package r5

import app.settings.AppStatusMode

// The app status mode's lookup by its JSON value.
class b_2 {
    companion object {
        @JvmStatic
        fun a(value: Int): AppStatusMode = AppStatusMode.fromValue(value)
    }
}

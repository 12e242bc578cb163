package viewcompat

// The soft keyboard controller of a view (before API 30).
class SoftwareKeyboardControllerCompat(@JvmField val view: android.view.View)

package viewcompat

// The soft keyboard controller of a view (API 30+).
class SoftwareKeyboardControllerApi30(@JvmField val view: android.view.View)

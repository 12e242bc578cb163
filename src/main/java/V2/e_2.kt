package V2

// The soft keyboard controller of a view (before API 30).
class e_2(@JvmField val view: android.view.View)

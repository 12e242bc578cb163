package P

// The soft keyboard controller of a view (API 30+).
class u_2(@JvmField val view: android.view.View)

package app.calendar.style

import com.google.android.material.tabs.TabLayout

// TabLayout.tabIndicatorFullWidth under its short name.
internal val TabLayout.T: Boolean get() = isTabIndicatorFullWidth

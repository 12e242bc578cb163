package timestamps

import android.widget.TextView

// The view that shows a relative time.
class TimeLabel(@JvmField val label: TextView)

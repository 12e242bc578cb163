/*
 * Wraps one controller that can be enabled or disabled.
 */
package tracking

class TrackingHolder(val controller: Controller) {
    interface Controller {
        fun setEnabled(enabled: Boolean)
    }
}

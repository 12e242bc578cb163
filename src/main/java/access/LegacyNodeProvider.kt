/*
 * Sends each accessibility action on a virtual view to the adapter's handleCommand with its id,
 * action and arguments unchanged, and returns the adapter's result.
 */
package access

import android.view.accessibility.AccessibilityNodeProvider
import app.adapter.TypedAdapter

// Accessibility node provider for releases before API 26.
class LegacyNodeProvider(val adapter: TypedAdapter) : AccessibilityNodeProvider() {
    override fun performAction(virtualViewId: Int, action: Int, arguments: android.os.Bundle?): Boolean =
        adapter.handleCommand(virtualViewId, action, arguments)
}

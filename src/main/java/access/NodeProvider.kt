/*
 * Passes each accessibility action on a virtual view, with its arguments, to the adapter's
 * handleCommand and returns that verdict unchanged.
 */
package access

import android.view.accessibility.AccessibilityNodeProvider
import app.adapter.TypedAdapter

// Accessibility node provider (API 26+) that forwards actions to its adapter.
class NodeProvider(val adapter: TypedAdapter) : AccessibilityNodeProvider() {
    override fun performAction(virtualViewId: Int, action: Int, arguments: android.os.Bundle?): Boolean =
        adapter.handleCommand(virtualViewId, action, arguments)
}

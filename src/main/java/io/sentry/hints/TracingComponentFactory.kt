/*
 * Bracketing each create call with a named trace section shows how long each component takes to
 * create in platform traces.
 */
package io.sentry.hints

import android.os.Trace
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

// Runs a component's factory inside a trace section named after the component.
class TracingComponentFactory(@JvmField val name: String, @JvmField val component: Component<*>) :
    ComponentFactory<Any?> {
    override fun create(container: ComponentContainer): Any? {
        Trace.beginSection(name)
        try {
            return component.factory.create(container)
        } finally {
            // Ending the section in finally keeps begin and end paired on this thread even when
            // the wrapped factory throws.
            Trace.endSection()
        }
    }
}

package q3

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory

typealias a_2 = Component<*>

// Component's constructor, which Firebase keeps private.
fun a_2(name: String?, providedInterfaces: Set<*>, dependencies: Set<*>, instantiation: Int, type: Int,
        factory: ComponentFactory<*>, publishedEvents: Set<*>): Component<*> =
    Component::class.java.declaredConstructors.first { it.parameterTypes.size == 7 }.let {
        it.isAccessible = true
        it.newInstance(name, providedInterfaces, dependencies, instantiation, type, factory, publishedEvents) as Component<*>
    }

/*
 * Reads Component's private instantiation and type ints by reflection, and builds components
 * through its seven-argument constructor.
 */
package io.sentry.hints

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory

// Component fields and the constructor that Firebase keeps private, which i_2 reads to rebuild a component.
internal val Component<*>.instantiationKind: Int get() = intField("instantiation")
internal val Component<*>.componentType: Int get() = intField("type")

/**
 * Looks the field up on every call; a renamed field makes getDeclaredField throw
 * NoSuchFieldException.
 */
private fun Component<*>.intField(name: String): Int =
    Component::class.java.getDeclaredField(name).also { it.isAccessible = true }.getInt(this)

internal fun newComponent(name: String?, providedInterfaces: Set<*>, dependencies: Set<*>, instantiation: Int, type: Int,
        factory: ComponentFactory<*>, publishedEvents: Set<*>): Component<*> =
    Component::class.java.declaredConstructors.first { it.parameterTypes.size == 7 }.let {
        it.isAccessible = true
        it.newInstance(name, providedInterfaces, dependencies, instantiation, type, factory, publishedEvents) as Component<*>
    }

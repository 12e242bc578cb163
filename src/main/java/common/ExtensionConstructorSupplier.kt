/*
 * getConstructor may return null, and it throws when the class or its constructor is missing.
 */
package common

import java.lang.reflect.Constructor

// Finds an optional extension's constructor; ClassNotFoundException when the extension is absent.
fun interface ExtensionConstructorSupplier {
    @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
    fun getConstructor(): Constructor<*>?
}

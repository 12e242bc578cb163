/*
 * Because the field is volatile, each write is visible to readers on other threads without
 * locking. It starts as null.
 */
package values

// Holds the latest value posted from any thread.
class MutableValue<T> {
    @Volatile
    var value: T? = null
}

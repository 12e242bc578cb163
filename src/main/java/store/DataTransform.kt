/*
 * A single-method transform from nullable store data to any nullable value.
 */
package store

interface DataTransform {
    fun invokeFunction(data: StoreData?): Any?
}

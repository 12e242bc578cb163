/*
 * Declares an empty class with no fields or methods.
 */
package store

class StoreData

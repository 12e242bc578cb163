/*
 * Declares an empty class carrying no fields or methods.
 */
package app.data.local

class LocalDataSource

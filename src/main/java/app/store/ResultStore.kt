/*
 * Declares ResultStore, a class with no fields, constructor parameters or methods.
 */
package app.store

class ResultStore

/*
 * Another name for app.test.TestFactory, so both names refer to one class.
 */
package app.testing

typealias TestFactory = app.test.TestFactory

/*
 * Makes the test factory reachable under the tests package name.
 */
package tests

typealias TestFactory = app.test.TestFactory

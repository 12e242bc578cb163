/*
 * Makes app.test.TestFactory usable as VideoTestFactory in the videotest.factory package.
 */
package videotest.factory

typealias VideoTestFactory = app.test.TestFactory

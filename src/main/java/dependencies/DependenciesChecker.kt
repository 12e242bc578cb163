/*
 * Gives app.dependency.DependenciesChecker a second name in the dependencies package.
 */
package dependencies

typealias DependenciesChecker = app.dependency.DependenciesChecker

/*
 * Lets code in app.validation name validation.ValidationType directly.
 */
package app.validation

typealias ValidationType = validation.ValidationType

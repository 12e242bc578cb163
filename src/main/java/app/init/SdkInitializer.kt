/*
 * Exposes sdk.SdkInitializer under the app.init package.
 */
package app.init

typealias SdkInitializer = sdk.SdkInitializer

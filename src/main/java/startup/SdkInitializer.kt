/*
 * Makes the SDK entry object reachable under the startup package name.
 */
package startup

typealias SdkInitializer = sdk.SdkInitializer

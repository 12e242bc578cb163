/*
 * Makes the SDK entry object reachable under the sdkinit package name.
 */
package sdkinit

typealias SdkInitializer = sdk.SdkInitializer

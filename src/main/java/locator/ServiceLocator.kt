/*
 * Lets package locator use sdk.SdkComponent under the ServiceLocator name.
 */
package locator

typealias ServiceLocator = sdk.SdkComponent

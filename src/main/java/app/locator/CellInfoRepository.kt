/*
 * Declares an empty class with no fields or methods.
 */
package app.locator

class CellInfoRepository

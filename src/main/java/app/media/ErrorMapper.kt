/*
 * A class with no members; its instances carry no state.
 */
package app.media

class ErrorMapper

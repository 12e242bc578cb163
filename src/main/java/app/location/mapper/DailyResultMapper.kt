/*
 * Fixes a CodeMapper's kind at -1 and leaves its mapping unchanged.
 */
package app.location.mapper

class DailyResultMapper : CodeMapper(-1)

/*
 * Declares an empty report type that EventRecord holds in its nullable device field.
 */
package report

class EventDevice

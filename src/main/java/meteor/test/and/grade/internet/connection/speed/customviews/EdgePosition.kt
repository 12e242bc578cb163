/*
 * Each edge's value equals its position in the declaration, 0 to 3.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

// The edge of a Meteor that holds its ring.
enum class EdgePosition(val value: Int) {
    TOP(0),
    BOTTOM(1),
    RIGHT(2),
    LEFT(3)
}

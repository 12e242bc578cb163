/*
 * Holds only an operator id.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

class OperatorNetwork(@JvmField val operatorId: Int)

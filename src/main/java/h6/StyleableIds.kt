package h6

import meteor.test.and.grade.internet.connection.speed.R

object StyleableIds {
    @JvmField
    val METEOR: IntArray = R.styleable.Meteor
}

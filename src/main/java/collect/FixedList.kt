package collect

typealias FixedList = com.google.common.collect.ImmutableList<*>

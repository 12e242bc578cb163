package upstream

/**
 * One shared LoadAction whose retry flag is false.
 */
object TaskLoader {
    @JvmField
    val NO_RETRY = LoadAction(false)
}

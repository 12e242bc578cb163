package app.tasks2

// A callback that TaskRunner invokes when its work is done.
class DispatchLambda(private val block: () -> Unit) : () -> Unit {
    override fun invoke() = block()
}

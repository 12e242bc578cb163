package io.sentry

typealias n1_2 = IScope

// The scope's propagation context (trace and span ids) under its machine name.
val IScope.H: PropagationContext
    get() = propagationContext

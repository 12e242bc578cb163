package H7

import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

typealias a_2 = Scope

// Koin's Scope.get under its short name.
fun Scope.a(qualifier: Qualifier?, parameters: ParametersHolder?, clazz: KClass<*>): Any? =
    get(clazz, qualifier, parameters?.let { p -> { p } })

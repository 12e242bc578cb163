package app.parameters

typealias ParametersWrapper = org.koin.core.parameter.ParametersHolder

package defaults

typealias SharedDefaults = d7.SharedDefaults

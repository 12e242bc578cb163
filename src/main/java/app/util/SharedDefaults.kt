package app.util

typealias SharedDefaults = d7.SharedDefaults

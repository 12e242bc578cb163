package appearance

// A corner size.
open class ConfigBase

package q

typealias j_2 = resolution.ResourceGetter

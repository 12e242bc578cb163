package videotest

// A resolution that found no URL.
class UnresolvedUrl : ResolvedUrl("")

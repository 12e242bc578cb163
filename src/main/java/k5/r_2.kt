package k5

// A telephony state listener.
interface r_2

package com.google.android.gms.internal.measurement

class K1_2(message: String) : Exception(message)

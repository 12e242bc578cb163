package io.sentry.internal.debugmeta

import java.util.Properties

interface a_2 {
    fun e(): List<Properties>?
}

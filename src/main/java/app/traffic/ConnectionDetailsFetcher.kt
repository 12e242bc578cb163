/*
 * Keeps the trafficStatTagger it is given and has no behavior of its own.
 */
package app.traffic

import io.sentry.internal.debugmeta.c_2

class ConnectionDetailsFetcher(@JvmField val trafficStatTagger: c_2)

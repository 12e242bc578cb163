/*
 * Only holds the data usage reader and the clock it is given.
 */
package app.usage

import app.locator.DataUsageReader
import app.time.Clock

class DataUsageCollector(@JvmField val reader: DataUsageReader, @JvmField val clock: Clock)

/*
 * Keeps the SpeedTestApi it is given and has no behavior of its own.
 */
package app.throughput

import app.api.SpeedTestApi

class DownloadRepository(@JvmField val downloadService: SpeedTestApi)

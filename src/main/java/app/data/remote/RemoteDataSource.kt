/*
 * Holds a string-to-string remote config map alongside a local data source.
 */
package app.data.remote

import app.data.local.LocalDataSource

class RemoteDataSource(@JvmField val remoteConfig: Map<String, String>, @JvmField val localDataSource: LocalDataSource)

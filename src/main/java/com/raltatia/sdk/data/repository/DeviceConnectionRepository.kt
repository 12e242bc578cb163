/*
 * A connection repository built from a context that adds nothing to its parent.
 */
package com.raltatia.sdk.data.repository

import android.content.Context
import app.connection.ConnectionRepository

class DeviceConnectionRepository(context: Context) : ConnectionRepository(context)

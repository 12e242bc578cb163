/*
 * Thrown by Gservices when the provider cannot be queried; it carries only a message.
 */
package com.google.android.gms.internal.measurement

class GservicesException(message: String) : Exception(message)

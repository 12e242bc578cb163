/*
 * An empty class that both telephony listeners take as a dependency.
 */
package com.raltatia.sdk.data.telephony

class PhysicalChannelConfigMapper

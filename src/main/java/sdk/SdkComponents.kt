package sdk

import measurement.RemoteConfig

// The SDK's config and component as the start-up reads them.
class SdkComponents(@JvmField val config: RemoteConfig, @JvmField val component: SdkComponent)

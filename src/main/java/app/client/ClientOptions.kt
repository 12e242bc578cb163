/*
 * Exposes the Play services no-options constant for APIs that take no options.
 */
package app.client

import com.google.android.gms.common.api.Api

object ClientOptions {
    @JvmField
    val NONE: Api.ApiOptions.NoOptions = Api.ApiOptions.NO_OPTIONS
}

/*
 * Holds the settings the SDK is built from. Callers can get one only through the nested Builder,
 * whose build() passes its three values to the private constructor. The reconnect flag defaults to
 * true.
 */
package com.calvotro.sdk.gosdk.cs

import android.content.Context
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails

class CSGoSdkConfiguration private constructor(
    val context: Context,
    val reconnectLastConnectedReader: Boolean,
    val environmentDetails: EnvironmentDetails
) {

    data class Builder(
        val context: Context,
        val reconnectLastConnectedReader: Boolean = true,
        val environmentDetails: EnvironmentDetails
    ) {
        fun build() =
            CSGoSdkConfiguration(context, reconnectLastConnectedReader, environmentDetails)
    }

    /**
     * Prints the environment fields and the reconnect flag but leaves out the Context.
     */
    override fun toString(): String {
        return "GoSdkConfiguration(environment=${environmentDetails.environment}, baseAddress=${environmentDetails.baseAddress}, subdomain=${environmentDetails.subdomain}, reconnectLastConnectedReader=$reconnectLastConnectedReader)"
    }
}

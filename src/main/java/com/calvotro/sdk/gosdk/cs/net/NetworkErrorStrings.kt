package com.calvotro.sdk.gosdk.cs.net

import android.content.Context

import com.calvotro.sdk.gosdk.cs.R

/**
 * Resolves the localized network error messages from Android string resources once, at
 * construction, for the interceptor's rethrown exceptions.
 */
class NetworkErrorStrings(context : Context) {
     val securityException : String
    val unableToResolveHost : String
    val sslException : String
    val unreachable : String

    init {
        securityException =  context.getString(R.string.network_security_exception)
        unableToResolveHost = context.getString(R.string.network_offline_mode_msg)
        // Unreachable and host-resolution failures share the offline message.
        unreachable = context.getString(R.string.network_offline_mode_msg)
        sslException = context.getString((R.string.network_ssl_exception))
    }
}

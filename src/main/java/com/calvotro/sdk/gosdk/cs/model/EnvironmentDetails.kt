/*
 * Groups a base address and an environment with a subdomain that callers may omit.
 */
package com.calvotro.sdk.gosdk.cs.model

data class EnvironmentDetails(
    val baseAddress: BaseAddress,
    val subdomain: String = "",
    val environment: Environment
)

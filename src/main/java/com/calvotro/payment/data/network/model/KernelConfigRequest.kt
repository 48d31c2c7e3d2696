/*
 * Body for postKernelConfig, which Jackson writes through the annotated getters as three JSON
 * fields.
 */
package com.calvotro.payment.data.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class KernelConfigRequest(
    @get:JsonProperty("production") val production: Boolean,
    @get:JsonProperty("serial") val serial: String,
    @get:JsonProperty("testing") val testing: Boolean
)

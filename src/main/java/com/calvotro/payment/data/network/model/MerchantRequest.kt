/*
 * Body for postMerchant, which Jackson writes as a single JSON field holding the serial.
 */
package com.calvotro.payment.data.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class MerchantRequest(
    @get:JsonProperty("serial") val serial: String
)

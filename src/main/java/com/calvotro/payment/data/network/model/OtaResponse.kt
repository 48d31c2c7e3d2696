package com.calvotro.payment.data.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The update server's answer: where the firmware is and its hash; both are null when the reader is
 * up to date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OtaResponse(val url: String? = null, val hash: String? = null)

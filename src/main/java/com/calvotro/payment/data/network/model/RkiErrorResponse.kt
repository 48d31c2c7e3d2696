package com.calvotro.payment.data.network.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The error body that the key-injection server sends with a refused request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RkiErrorResponse(val message: String? = null)

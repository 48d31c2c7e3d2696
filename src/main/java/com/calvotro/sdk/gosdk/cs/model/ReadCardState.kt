package com.calvotro.sdk.gosdk.cs.model

import com.calvotro.sdk.gosdk.model.CSCloverError

/**
 * The states of one card read: progress events, then either the tokenized card or an error.
 */
sealed class ReadCardState {
    data class OnReadCardProgress(val event: PaymentProgressEvent) : ReadCardState()
    data class OnReadCardError(val error: CSCloverError) : ReadCardState()
    data class OnReadCardComplete(
        val token: String?,
        val cardholderName: String,
        val applicationPreferredName: String,
        val applicationExpirationDate: String?,
        val maskedCardNumber: String,
    ) : ReadCardState()
}

/*
 * Callback contract through which card reading reports progress events, scan errors and, when
 * reading finishes, the built payment card request.
 */
package com.calvotro.sdk.gosdk.cs.listener

import com.calvotro.sdk.gosdk.cs.model.PaymentProgressEvent
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError

interface ICardEventListener {
    fun onProgress(progress: PaymentProgressEvent)
    fun onError(error: ScanError)
    fun onCardReadComplete(request: PaymentCardRequest)
}

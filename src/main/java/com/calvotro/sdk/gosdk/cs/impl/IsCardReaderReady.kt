/*
 * True only for a read-card progress event that reports the card reader as ready.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.sdk.gosdk.cs.model.PaymentProgressEvent
import com.calvotro.sdk.gosdk.cs.model.ReadCardState

internal val isCardReaderReady: (ReadCardState) -> Boolean = {
    it is ReadCardState.OnReadCardProgress && it.event == PaymentProgressEvent.CARD_READER_READY
}

package com.calvotro.sdk.gosdk.cs.model

/** Progress of a card read, as the reader reports it. */
enum class PaymentProgressEvent {
    CARD_READER_INITIALIZING, CARD_READER_READY, CARD_INSERTED, CARD_SWIPED, CARD_TAPPED, REMOVE_CARD
}

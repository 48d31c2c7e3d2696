package com.calvotro.payment.api.model

/** Where the card and the reader stand in a transaction, as `TransactionFlow` publishes it. */
enum class TransactionState {
    NA,
    CARD_INSERTED,
    WAIT_FOR_CARD_REMOVAL,
    CARD_REMOVAL_COMPLETE,
    DISCONNECT_COMPLETE
}

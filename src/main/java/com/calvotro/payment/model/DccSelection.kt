package com.calvotro.payment.model

/**
 * The cardholder's answer to a prompt (PIN entry or its bypass): go on or cancel.
 */
class DccSelection(type: EventType, val status: Status) : CardEvent(type) {
    enum class Status { OK, CANCEL }
}

package com.calvotro.emv.kernel.transaction.pin

/**
 * The outcome of one PIN entry on the secure keypad.
 */
class PinEntryResult(val status: Status) {
    enum class Status {
        SUCCESS,
        TIMEOUT,
        CANCELLED,
        PIN_BYPASS,
        ERROR
    }
}

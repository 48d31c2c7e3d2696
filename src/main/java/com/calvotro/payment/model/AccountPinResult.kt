package com.calvotro.payment.model

import com.calvotro.emv.kernel.transaction.pin.PinEntryResult

/** The account the cardholder chose and the result of the PIN entry that followed. */
class AccountPinResult(val account: Account?, val pinResult: PinEntryResult) : CardEvent(EventType.SECURE_ENTRY_COMPLETE)

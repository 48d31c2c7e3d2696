package com.calvotro.cardflow.secure.board.entry

import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.transaction.pin.PinEntryResult
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.payment.model.VerificationResult

/**
 * The secure board's reply to a secure entry command: its result code (tag DFCC01) and the tags
 * it returns: the keyed text, whether input is complete, the keypad offsets, the legacy crypto
 * block and the card number check.
 */
class SecureEntryResponse {
    typealias Status = CloverCommand

    var status: Status = Status.UNKNOWN
    var keypadText: String = ""
    var isInputComplete: Boolean = false
    var offsetX: Int = 0
    var offsetY: Int = 0
    var legacyCryptoBlock: Tlv? = null
    var verificationResult: VerificationResult = VerificationResult.NA

    /** This reply as the payment flow reads a PIN entry's outcome. */
    fun toPinEntryResult() = PinEntryResult(when (status) {
        Status.OK -> PinEntryResult.Status.SUCCESS
        Status.TIMEOUT -> PinEntryResult.Status.TIMEOUT
        Status.CANCEL_PRESSED -> PinEntryResult.Status.CANCELLED
        Status.SEC_ENTRY_BYPASS -> PinEntryResult.Status.PIN_BYPASS
        else -> PinEntryResult.Status.ERROR
    })
}

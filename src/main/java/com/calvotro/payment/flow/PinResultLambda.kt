/*
 * Maps a PIN-entry status onto a PIN process result and stores it in the shared reference. Any
 * status other than the four listed becomes PROCESS_PIN_SYSTEM.
 */
package com.calvotro.payment.flow

import com.calvotro.emv.transaction.PinProcessResult
import com.calvotro.emv.kernel.transaction.pin.PinEntryResult

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class PinResultLambda(private val pinResult: AtomicReference<PinProcessResult>, private val bypassed: AtomicBoolean) : (PinEntryResult) -> Unit {
    override operator fun invoke(result: PinEntryResult) {
        pinResult.set(
                when (result.status) {
                    PinEntryResult.Status.SUCCESS -> PinProcessResult.PROCESS_PIN_SUCCESS
                    PinEntryResult.Status.TIMEOUT -> PinProcessResult.PROCESS_PIN_TIMEOUT
                    PinEntryResult.Status.CANCELLED -> PinProcessResult.PROCESS_PIN_CANCELLED
                    PinEntryResult.Status.PIN_BYPASS -> PinProcessResult.PROCESS_PIN_PIN_BYPASS
                    else -> PinProcessResult.PROCESS_PIN_SYSTEM
                }
        )
        // Reads back the value just stored. Only a bypass sets the flag, and nothing here clears
        // it, so a true value set by an earlier call stays true.
        if (pinResult.get() == PinProcessResult.PROCESS_PIN_PIN_BYPASS) bypassed.set(true)
    }
}

package com.calvotro.emv.kernel.api.service

import com.calvotro.emv.kernel.transaction.pin.PinEntryResult
import com.calvotro.payment.api.model.SecureBoard
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.KeyLoadRequest
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The secure keypad as the payment flow uses it: the PIN-entry responses it posts, a PIN block
 * read under a key load request, and the board's status.
 */
interface SecureEntry {
    fun getResponses(): Observable<PinEntryResult>

    fun fetchLegacyCryptoTags(session: SessionContext, request: KeyLoadRequest, includeTracks: Boolean): Single<PinEntryResult>

    fun getStatus(session: SessionContext): Single<SecureBoard>
}

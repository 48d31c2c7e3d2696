package com.calvotro.cardflow.secure.board.entry

import com.calvotro.payment.api.model.SecureBoard
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.KeyLoadRequest
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Secure entry on the reader's board: the responses of every entry, the legacy crypto tags of a
 * PIN entry and the board's status and features.
 */
interface SecureEntry {
    fun getResponses(): Observable<SecureEntryResponse>

    fun fetchLegacyCryptoTags(session: SessionContext, cr2: KeyLoadRequest, random: Boolean): Single<SecureEntryResponse>

    fun getStatus(session: SessionContext): Single<SecureBoard>
}

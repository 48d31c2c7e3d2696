/*
 * Reactive sync contract: configuration and DCC selection each sync as a Completable, while
 * streamUpdates joins a session, a TerminalProcessor and entry-type info into an Observable of
 * BaseEvent; closeSession takes the same SessionContext.
 */
package com.calvotro.payment.api

import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.BaseEvent
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.GlobalBinProcessingInfo
import com.calvotro.payment.model.SecEntryTypeInfo
import io.reactivex.Completable
import io.reactivex.Observable

interface PaymentSync {
    fun syncConfig(info: GlobalBinProcessingInfo): Completable
    fun syncSession(selection: DccSelection): Completable
    fun streamUpdates(
        session: SessionContext,
        terminal: TerminalProcessor,
        info: SecEntryTypeInfo
    ): Observable<BaseEvent>
    fun closeSession(session: SessionContext): Completable
}

package com.calvotro.payment.flow

import com.calvotro.payment.api.session.SessionContext
import io.reactivex.Observable

internal class SubmitRequestMapper(
    private val flow: PaymentFlowProcessor,
    private val session: SessionContext
) : Function1<Boolean, Observable<*>> {
    /**
     * The Boolean input is ignored; every call reads tag 0x5F2D, the tag
     * LanguageOptionsLoader reads.
     */
    override fun invoke(t: Boolean): Observable<*> =
        flow.transactionService.selectAids(session, arrayOf(0x5F2D)).toObservable()
}

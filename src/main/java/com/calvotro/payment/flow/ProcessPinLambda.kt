/*
 * Passes a PIN process result to the transaction service's processPin for this session. The
 * returned Single is subscribed on the io scheduler, so the call runs off the caller's thread.
 */
package com.calvotro.payment.flow

import com.calvotro.emv.transaction.PinProcessResult
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers

internal class ProcessPinLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext) : (PinProcessResult) -> SingleSource<TransactionResult2> {
    override operator fun invoke(t: PinProcessResult) : SingleSource<TransactionResult2> = flow.transactionService.processPin(request, t).subscribeOn(Schedulers.io())
}

package com.calvotro.payment.flow

import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.model.Account
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.api.model.CvmOutcome
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.model.CardEvent
import com.calvotro.emv.kernel.transaction.pin.PinEntryResult
import io.reactivex.Completable
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Maps the chosen account to its next stage. Only DEBIT adds steps before the account stage; every
 * other account goes straight to it.
 */
internal class DebitCashAdvanceLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val cardData: DebitResult) : (Account) -> ObservableSource<CardEvent> {
    override operator fun invoke(account: Account): ObservableSource<CardEvent> {
        val accountStage = flow.requestPin(request, account, cardData)
        return when (account) {
            Account.DEBIT -> {
                // Cash advance and credit transactions cannot continue on the debit account
                if (flow.transactionType == TransactionType2.CASH_ADVANCE || flow.transactionType == TransactionType2.CREDIT) Observable.error<CardEvent>(ProcessingException(CardStatusCode.x1C_ERROR_USE_OTHER_CARD.code, CardStatusCode.x1C_ERROR_USE_OTHER_CARD.message))
                else {
                    // Cash-back is offered only when no DCC info is set and the read allows it.
                    // concatWith keeps the order: cash-back, an all-false CvmOutcome, one
                    // PIN-entry result (cancelled cancels the payment), then the account stage.
                    flow.checkCashBack(request, flow.dccInfo == null && cardData.cashbackAllowed, cardData.params)
                        .concatWith(Observable.just<CardEvent>(CvmOutcome(false, false, false, false)))
                        .concatWith(flow.contactlessService.getResponses().take(1).flatMapCompletable { if (it.status == PinEntryResult.Status.CANCELLED) flow.cancelPayment(request) else Completable.complete() }.toObservable())
                        .concatWith(accountStage)
                }
            }
            else -> accountStage
        }
    }
}

package com.calvotro.payment.flow

import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.model.Account
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.api.model.CvmOutcome
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.api.model.TransactionType
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Maps the chosen account to its next stage. Only DEBIT adds steps before the account stage; every
 * other account goes straight to it.
 */
internal class DebitCashAdvanceLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext, private val cardData: DebitResult) : (Account) -> ObservableSource<*> {
    override operator fun invoke(account: Account): ObservableSource<*> {
        val accountStage = flow.accountFlow(request, account, cardData)
        return when (account) {
            Account.DEBIT -> {
                // Cash advance and credit transactions cannot continue on the debit account
                if (flow.transactionType == TransactionType.CASH_ADVANCE || flow.transactionType == TransactionType.CREDIT) Observable.error<Any>(ProcessingException(CardStatusCode.x1C_ERROR_USE_OTHER_CARD.code, CardStatusCode.x22_TRY_SWIPE_OR_OTHER_CARD.message))
                else {
                    // PIN entry is offered only when no DCC info is set and the card enables PIN.
                    // concatWith keeps the order: debit, an all-false CvmOutcome, one PIN-entry
                    // result, then the account stage.
                    flow.debitTransaction(request, flow.dccInfo == null && cardData.isPinEntryEnabled(), cardData.pinEntryConfig())
                        .concatWith(Observable.just(CvmOutcome(false, false, false, false)))
                        .concatWith(flow.contactlessService.getResponses().take(1).flatMap(CancelPressedHandler(flow, request)).ignoreElements().toObservable())
                        .concatWith(accountStage)
                }
            }
            else -> accountStage
        }
    }
}

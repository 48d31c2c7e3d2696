package com.calvotro.payment.card.transaction

import com.calvotro.payment.model.CardEntryResult
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.sdk.v3.payments.CashAdvanceCustomerIdentification

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Both startSession and processInput return session events as Observable<CardEvent>. The other
 * lifecycle steps return Completable, except onError.
 */
interface PaymentService {

    /**
     * Start a new payment session
     */
    fun startSession(
        amount: Long,
        tipAmount: Long?,
        type: TransactionType2,
        swipeModes: List<SwipeMode>,
        isManual: Boolean,
        allowTerminalNoSupport: Boolean,
        allowHashedPan: Boolean,
        label: String?,
        customerIdentification: CashAdvanceCustomerIdentification?,
        orderId: String?,
        timeoutMs: Long?,
        isPreAuthInProgress: Boolean
    ): Observable<CardEvent>

    /**
     * Process the result of a card entry
     */
    fun processInput(input: CardEntryResult): Observable<CardEvent>

    /**
     * Complete the current session
     */
    fun complete(): Completable

    /**
     * Cancel the current session
     */
    fun cancelSession(force: Boolean): Completable

    /**
     * Reset the service after an error has occurred
     */
    fun onError(error: Throwable)

    /**
     * Close the service
     */
    fun close(): Completable

    fun reset(): Completable

    /**
     * Fluent options holder. enabled starts false and is changed only through setEnabled, which
     * returns this so calls can be chained.
     */
    class Options {

        var enabled: Boolean = false
            get() = field
            private set(v) {
                field = v
            }

        fun setEnabled(enabled: Boolean) : Options {
            this.enabled = enabled
            return this
        }
    }
}

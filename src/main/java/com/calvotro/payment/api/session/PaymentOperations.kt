/*
 * Card-transaction operations over RxJava. Every method that returns an Observable takes a
 * SessionContext and streams card events: CardEvent for reads, swipe results, debit selection and
 * detection, and RemoveCardEvent for card removal. The remaining commands return a Completable.
 * Some are bound to a session (confirm, cancel, void, reset, DCC), and some take no session (BIN
 * info, sync, authorization, EMI, language, abort). isBlockingPan is the only synchronous query,
 * and DccRateInfo is a mutable holder for DCC rate fields.
 */
package com.calvotro.payment.api.session

import com.calvotro.payment.model.Account
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.CardEntryResult
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.CashBackParam
import com.calvotro.payment.api.model.ConfirmParam
import com.calvotro.payment.model.DccParam
import com.calvotro.payment.model.DccSelection
import com.calvotro.payment.model.DebitResult
import com.calvotro.payment.model.DetectParam
import com.calvotro.payment.engine.model.Language
import com.calvotro.payment.model.GlobalBinInfoParam
import com.calvotro.payment.model.ReadParam
import com.calvotro.payment.model.RemoveCardEvent
import com.calvotro.payment.model.TransactionType2
import com.calvotro.sdk.v3.payments.PaymentEmiInfo
import io.reactivex.Completable
import io.reactivex.Observable

interface PaymentOperations {
    fun submitRead(
        ctx: SessionContext,
        spec: ReadParam
    ): Observable<CardEvent>

    fun streamSwipeResult(
        ctx: SessionContext,
        result: CardEntryResult
    ): Observable<CardEvent>

    fun submitDebit(
        ctx: SessionContext,
        selection: DebitResult
    ): Observable<CardEvent>

    fun submitDetect(
        ctx: SessionContext,
        config: DetectParam
    ): Observable<CardEvent>

    fun submitBinInfo(params: GlobalBinInfoParam): Completable

    /**
     * Streams RemoveCardEvent instead of CardEvent, making it the one stream here with its own
     * event type.
     */
    fun streamCardRemoval(ctx: SessionContext): Observable<RemoveCardEvent>

    fun submitSync(selection: DccSelection): Completable

    fun confirmPayment(ctx: SessionContext, credentials: ConfirmParam): Completable

    fun cancelPayment(ctx: SessionContext): Completable

    fun submitAuthorization(credentials: Account): Completable

    fun submitEmiInfo(info: PaymentEmiInfo): Completable

    /**
     * Overload of submitDetect chosen by its Language argument; it takes no session and returns a
     * Completable rather than an event stream.
     */
    fun submitDetect(request: Language): Completable

    fun voidPayment(ctx: SessionContext, payload: CashBackParam): Completable

    fun submitAbort(dataSource: AidCandidate): Completable

    fun resetSession(ctx: SessionContext): Completable

    fun submitDcc(ctx: SessionContext, params: DccParam): Completable

    fun isBlockingPan(swipeMode: TransactionType2): Boolean

    class DccRateInfo {
        @JvmField var inquiryRateId: Long? = null
        @JvmField var dccOffered: Boolean = false
        @JvmField var foreignCurrencyCode: String? = null
        @JvmField var foreignCurrencyCodeNum: Int? = null
        @JvmField var foreignAmount: Long? = null
        @JvmField var exchangeRate: Double? = null
        @JvmField var marginRatePercentage: String? = null
        @JvmField var exchangeRateSourceName: String? = null
        @JvmField var exchangeRateSourceTimeStamp: String? = null
        @JvmField var exchangeRateId: String? = null
        @JvmField var rateRequestId: String? = null

        /**
         * Leaves every field null and dccOffered false.
         */
        constructor()

        /**
         * Sets nine fields; exchangeRateId and rateRequestId are not parameters here and stay null
         * until assigned directly.
         */
        constructor(
            inquiryRateId: Long?,
            dccOffered: Boolean,
            foreignCurrencyCode: String?,
            foreignCurrencyCodeNum: Int?,
            foreignAmount: Long?,
            exchangeRate: Double?,
            marginRatePercentage: String?,
            exchangeRateSourceName: String?,
            exchangeRateSourceTimeStamp: String?
        ) {
            this.inquiryRateId = inquiryRateId
            this.dccOffered = dccOffered
            this.foreignCurrencyCode = foreignCurrencyCode
            this.foreignCurrencyCodeNum = foreignCurrencyCodeNum
            this.foreignAmount = foreignAmount
            this.exchangeRate = exchangeRate
            this.marginRatePercentage = marginRatePercentage
            this.exchangeRateSourceName = exchangeRateSourceName
            this.exchangeRateSourceTimeStamp = exchangeRateSourceTimeStamp
        }
    }
}

package com.calvotro.payment.binding.impl

import com.calvotro.payment.binding.PaymentCallbacks
import com.calvotro.payment.card.converter.ConfigConverter
import com.calvotro.payment.card.transaction.SecureEntryController
import com.calvotro.payment.card.transaction.TransactionFlow
import com.calvotro.payment.card.transaction.TransactionSettingsRepository
import com.calvotro.payment.model.ApprovedResult
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.OnlineResult
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import com.calvotro.payment.sdk.converter.PaymentConverter
import com.calvotro.sdk.v3.payment.client.listener.TransactionResultListener
import com.calvotro.sdk.v3.payment.client.listener.TransactionStatusListener
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.Severity
import com.calvotro.sdk.v3.payment.client.model.TransactionRequest
import com.calvotro.sdk.v3.payment.client.service.TransactionService
import com.calvotro.sdk.v3.payments.TransactionSettings
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Binder implementation of [TransactionService], in process: a transaction is one session of the
 * card flow ([TransactionFlow]) on the connected reader. What the flow shows goes to the client's
 * listeners through the shared [ConfigConverter]; a PIN is taken by [SecureEntryController].
 */
class TransactionServiceBinderImpl @Inject constructor(
    private val flow: TransactionFlow,
    private val secureEntry: SecureEntryController,
    private val settings: TransactionSettingsRepository,
    private val prompt: ConfigConverter
) : TransactionService.TransactionServiceStub(), PaymentCallbacks {

    @Volatile private var session: Disposable? = null
    /** Completes when the last session has ended, or was cancelled. */
    @Volatile private var ended: Completable = Completable.complete()

    /**
     * Reads a card: connects, runs the session until the card data is ready for authorization
     * (it goes to [TransactionResultListener.onCardReadCompleted]), waits for an inserted card to
     * be removed and closes. The request's timeout, in seconds, ends a session that is still open.
     */
    override fun startTransaction(request: TransactionRequest?, listener: TransactionResultListener?) {
        var read = flow.cancelSession(false)
            .andThen(flow.startSession(0L, null, TransactionType2.SALE,
                listOf(SwipeMode.CONTACT, SwipeMode.CONTACTLESS, SwipeMode.SWIPE),
                false, true, true, null, null, null, null, false))
            .concatMapCompletable { event -> onEvent(event) }
            .andThen(flow.complete())
        request?.timeout?.let { read = read.timeout(it.toLong(), TimeUnit.SECONDS) }
        // The reader runs one session at a time: this one starts once the last one has had its
        // card removed and the reader reset, and only then takes the client's listener.
        synchronized(this) {
            val last = ended
            val end = CompletableSubject.create().also { ended = it }
            session = last.andThen(Completable.fromAction { prompt.resultListener = listener }).andThen(read).andThen(flow.reset())
                .onErrorResumeNext { e -> flow.onError(e); flow.reset().onErrorComplete() }
                .doFinally(end::onComplete)
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    private fun onEvent(event: CardEvent): Completable = Completable.defer {
        when (event.type) {
            EventType.GO_ONLINE -> cardRead((event as OnlineResult<*>).item)
            EventType.APPROVED_OFFLINE -> ((event as ApprovedResult<*>).payload as? CardData)?.let { cardRead(it) }
            EventType.PIN_REQUIRED -> return@defer secureEntry.handleSecureEntry(0L, TransactionType2.SALE,
                useAid = false, doThreeDsCheck = false, allowBypass = false, allowPinBypass = true)
            EventType.DECLINED_OFFLINE, EventType.FAILURE_OFFLINE, EventType.FAILURE ->
                prompt.showError(ScanError().setErrorCode(if (event.type == EventType.DECLINED_OFFLINE) CardErrorCode.DECLINED
                    else CardErrorCode.FAILED).setMessage(event.type.name).setSeverity(ErrorSeverity.ERROR))
            else -> {}
        }
        Completable.complete()
    }

    private fun cardRead(card: CardData) = prompt.showCardRequest(PaymentConverter.toCardData(card))

    /**
     * The client registers its status listener to cancel: the session in progress is stopped and
     * the flow closed, and the listener hears [TransactionStatusListener.onCancelComplete], or
     * onError when the reader cannot be reset.
     */
    override fun registerCallback(listener: TransactionStatusListener?) {
        prompt.statusListener = listener
        session?.dispose()
        session = null
        flow.close().mergeWith(flow.reset())
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e -> prompt.showMessage(PaymentConverter.toDisplayMessage(e.message, Severity.ERROR)) })
    }

    override fun setSettings(transactionSettings: TransactionSettings?) {
        transactionSettings?.let { settings.saveSettings(it).blockingAwait() }
    }

    override fun getSettings(): TransactionSettings? = settings.loadSettings().blockingGet()
}

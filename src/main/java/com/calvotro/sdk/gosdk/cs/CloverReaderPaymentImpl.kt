/*
 * Starts a card read on a connected reader and relays the reader's callbacks to an
 * ICardEventListener as progress events, errors or a finished card request. readCard subscribes to
 * the transaction service, keeps the service in transactionService and the subscription in
 * txServiceDisposable. cancelTransaction waits on a status callback registered on that service and
 * then calls clear, which drops both. ReadCardDataListener is the callback object handed to
 * startTransaction.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.listener.ICardEventListener
import com.calvotro.sdk.gosdk.cs.model.PaymentProgressEvent
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.v3.payment.client.listener.TransactionResultListener
import com.calvotro.sdk.v3.payment.client.listener.TransactionStatusListener
import com.calvotro.sdk.v3.payment.client.service.TransactionService
import com.calvotro.sdk.v3.payment.client.handler.SelectAccountHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectApplicationHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectLanguageHandler
import com.calvotro.sdk.v3.payment.client.model.AccountType
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo
import com.calvotro.sdk.v3.payment.client.model.EntryMode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.PinRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.TransactionError
import com.calvotro.sdk.v3.payment.client.model.TransactionRequest

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.rx2.asObservable

import timber.log.Timber

import javax.inject.Inject

class CloverReaderPaymentImpl
@Inject constructor(
  private val corePaymentsServices: CorePaymentsServices,
  private val cardReaderManager: ICardReaderManager
) {

  private var transactionService: TransactionService? = null
  private var txServiceDisposable: Disposable? = null

  // Nothing is started unless the reader from getConnectedReader is a C600; for any other reader
  // the chain completes without an event. Failures anywhere in the chain are only logged and never
  // reach cardEventListener.
  fun readCard(cardEventListener: ICardEventListener) {
    txServiceDisposable =
      corePaymentsServices.transactionService()
      .asObservable()
      .doOnSubscribe {
        // Sent on subscription, before the transaction service has been delivered.
        cardEventListener.onProgress(PaymentProgressEvent.CARD_READER_INITIALIZING)
      }
      .flatMapCompletable {
        // Kept so that cancel() can register its status callback on this same service instance.
        transactionService = it
        cardReaderManager.getConnectedReader()
          // Card reads are only started on C600 readers
          .filter { it.readerType == ReaderInfo.ReaderType.C600 }
          .flatMapCompletable { readerInfo ->
            Completable.fromAction {
              // A battery level of 2 or lower is too low to process a transaction
              if (readerInfo.battery > 2) {
                val request = TransactionRequest().apply {
                  setTimeout(15)
                }
                // Reader callbacks for this transaction go to ReadCardDataListener, which forwards
                // them to cardEventListener.
                it.startTransaction(request, ReadCardDataListener(cardEventListener))
              } else {
                val scanError = ScanError()
                  .setErrorCode(CardErrorCode.LOW_BATTERY)
                  .setSeverity(ErrorSeverity.FATAL)
                  .setMessage("Card reader battery is critically low and cannot process transactions. Please charge the reader.")
                // Reported through the same onError that the reader uses for scan errors, and no
                // transaction is started.
                cardEventListener.onError(scanError)
              }
            }
          }
      }
      .subscribeBy(
        onError = {
          Timber.e(it, "unable to charge card")
        },
      )
  }

    @OptIn(ExperimentalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    fun cancelTransaction() {
        // runBlocking holds the calling thread until cancel()'s flow closes. clear() therefore
        // runs only after a cancel result or error arrives, or at once when no service is held.
        runBlocking {
            cancel()
                .collect()
        }
        clear()
        Timber.d("CloverReader Cancel complete")
    }

    // Emits no values. Collection ends only when the registered listener reports onCancelComplete
    // or onError.
    private fun cancel(): Flow<Unit> =
    callbackFlow {
      if (transactionService != null) {
        transactionService?.registerCallback(object : TransactionStatusListener.Stub() {
          override fun onError(error: TransactionError) {
            Timber.e("Error while cancelling charge card: $error")
            close()
          }

          override fun onCancelComplete() {
            close()
          }
        })
      } else {
        // With no service from an earlier readCard there is nothing to wait on, so the flow closes
        // right away.
        close()
      }
      // callbackFlow requires awaitClose. It suspends here until one of the close() calls above
      // runs.
      awaitClose {}
    }

  // Disposes the readCard subscription and forgets the service. A later cancelTransaction then
  // returns at once.
  fun clear() {
    txServiceDisposable?.dispose()
    transactionService = null
  }

  inner class ReadCardDataListener(val cardEventListener: ICardEventListener) :
    TransactionResultListener.Stub() {

    /**
     * Entry mode of the most recently detected card. It stays null until onCardDetected runs.
     */
    var cardMethod: EntryMode? = null

    override fun onCardDetected(entryMode: EntryMode) {
      cardMethod = entryMode
      Timber.d("onCardDetected ${entryMode.name}")
      // The when is used as an expression with no else, so it must cover each EntryMode value;
      // adding a value would stop this from compiling.
      val readingEvent: PaymentProgressEvent = when (entryMode) {
        EntryMode.CONTACT -> {
          PaymentProgressEvent.CARD_INSERTED
        }
        EntryMode.SWIPE -> {
          PaymentProgressEvent.CARD_SWIPED
        }
        EntryMode.CONTACTLESS -> {
          PaymentProgressEvent.CARD_TAPPED
        }
      }
      cardEventListener.onProgress(readingEvent)
    }

    override fun onRemoveCard(entryMode: EntryMode) {
      Timber.d("onRemoveCard ${entryMode.name}")
      // Only a contact card gets a remove prompt; swiped or tapped cards produce no event.
      if (entryMode == EntryMode.CONTACT) {
        cardEventListener.onProgress(PaymentProgressEvent.REMOVE_CARD)
      }
    }

    override fun onError(e: ScanError) {
      Timber.d("on Error code -> ${e.errorCode} : message -> ${e.message}")
      cardEventListener.onError(e)
    }

    override fun onCardReadCompleted(cardRequest: PaymentCardRequest) {
      Timber.d("onCardReadCompleted")
      cardEventListener.onCardReadComplete(cardRequest)
    }

    override fun onPromptForCard(entryModes: List<EntryMode>?) {
      Timber.d("onPromptForCard")
      // The offered entry modes are ignored, and any prompt is reported as the reader being ready.
      cardEventListener.onProgress(PaymentProgressEvent.CARD_READER_READY)
    }

    override fun onSelectApplication(
      applications: Array<EmvApplicationInfo>,
      handler: SelectApplicationHandler
    ) {
      // The first application is chosen without asking the user, so applications must hold at
      // least one entry.
      handler.onApplicationSelected(applications[0])
    }

    override fun onSelectAccount(accountTypes: Array<AccountType>, handler: SelectAccountHandler) {
      Timber.d("onSelectAccount")
    }

    override fun onPinRequired(pinRequest: PinRequest) {
      Timber.d("onPinRequired")
    }

    override fun onSelectLanguage(languages: Array<String>, handler: SelectLanguageHandler?) {
      Timber.d("onSelectLanguage")
      // With a null handler no language is chosen. Otherwise the first offered language is used,
      // so languages must be non-empty whenever a handler is given.
      handler?.onLanguageSelected(languages[0])
    }

    override fun onCardLanguageSelected(primaryLanguage: String) {
      Timber.d("onCardLanguageSelected")
    }
  }
}

package com.calvotro.payment.card.converter

import com.calvotro.payment.api.model.Language
import com.calvotro.sdk.v3.payment.client.handler.AuthChallengeHandler
import com.calvotro.sdk.v3.payment.client.handler.DccHandler
import com.calvotro.sdk.v3.payment.client.handler.EmiHandler
import com.calvotro.sdk.v3.payment.client.handler.GenericAlertHandler
import com.calvotro.sdk.v3.payment.client.handler.GlobalBinInfoHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectAccountHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectApplicationHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectCashBackHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectLanguageHandler
import com.calvotro.sdk.v3.payment.client.listener.TransactionResultListener
import com.calvotro.sdk.v3.payment.client.listener.TransactionStatusListener
import com.calvotro.sdk.v3.payment.client.model.AccountType
import com.calvotro.sdk.v3.payment.client.model.BinHandlerRequestBuilder
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ChallengeType
import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo
import com.calvotro.sdk.v3.payment.client.model.EntryMode
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.PinRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.SecureEntryResult
import com.calvotro.sdk.v3.payment.client.model.SecureEntryType
import com.calvotro.sdk.v3.payment.client.model.TransactionError
import com.calvotro.sdk.v3.payments.CardType
import com.calvotro.sdk.v3.payments.DCCInfo

/**
 * Hands what the card flow shows on the reader to the client: to the running transaction's
 * [TransactionResultListener] (given with startTransaction) and to the [TransactionStatusListener]
 * given with registerCallback. The card flow and the transaction binder share one.
 */
class ConfigConverter {
    @Volatile var resultListener: TransactionResultListener? = null
    @Volatile var statusListener: TransactionStatusListener? = null

    fun showModes(modes: List<EntryMode>) { resultListener?.onPromptForCard(modes) }
    fun showEntryMode(mode: EntryMode) { resultListener?.onCardDetected(mode) }
    fun removeCard(mode: EntryMode) { resultListener?.onRemoveCard(mode) }
    fun showError(error: ScanError) { resultListener?.onError(error) }
    /** The client's listener has no alert to acknowledge: the error is shown and taken as acknowledged. */
    fun showError(error: ScanError, handler: GenericAlertHandler) { showError(error); handler.onAlertAcknowledged() }
    fun showMessage(error: ScanError) = showError(error)
    fun showMessage(error: TransactionError) { statusListener?.onError(error) }
    fun showCardRequest(request: PaymentCardRequest) { resultListener?.onCardReadCompleted(request) }
    fun setLanguage(language: String) { resultListener?.onCardLanguageSelected(language) }
    fun selectLanguage(languages: List<Language>, handler: SelectLanguageHandler) {
        resultListener?.onSelectLanguage(languages.map { it.code }.toTypedArray(), handler)
    }
    fun selectApplication(applications: Array<EmvApplicationInfo>, handler: SelectApplicationHandler) {
        resultListener?.onSelectApplication(applications, handler)
    }
    fun selectAccount(accountTypes: Array<AccountType>, handler: SelectAccountHandler) {
        resultListener?.onSelectAccount(accountTypes, handler)
    }
    /** The reader asked for the card again: the read in progress is over and the client prompts anew. */
    fun cancelRead() { showError(ScanError().setErrorCode(CardErrorCode.PRESENT_CARD_AGAIN).setMessage(CardErrorCode.PRESENT_CARD_AGAIN.name)) }
    // The client's listeners have no BIN, EMI, DCC, cash-back or challenge prompt: BIN info stays with
    // the engine, and each prompt gets the answer of a cardholder who declines it.
    fun sendBinInfo(info: PaymentCardRequest) {}
    fun emiRequest(request: BinHandlerRequestBuilder, handler: EmiHandler) { handler.onCancel() }
    fun fetchGlobalBinInfo(cardType: CardType?, handler: GlobalBinInfoHandler) { handler.onGlobalBinInfo(null, null, null) }
    fun requestDcc(request: DCCInfo?, handler: DccHandler) { handler.onDccDeclined() }
    fun selectCashBack(handler: SelectCashBackHandler) { handler.onCancel() }
    fun showChallenge(type: ChallengeType, handler: AuthChallengeHandler) { handler.onAuthFailure() }
    /** The secure board wants a PIN (or card data) entered: the client shows its entry screen. */
    fun requestEntry(request: PinRequest) { resultListener?.onPinRequired(request) }
    // The keypad itself sits on the secure board: keypresses, results, retries and the bypass
    // confirmation show there, and the client's listeners have no hook for them.
    fun onKeypress(echo: String, valid: Boolean) {}
    fun onComplete(type: SecureEntryType, result: SecureEntryResult) {}
    fun onPinRetry() {}
    fun onBypassConfirm() {}
    /** The flow has closed: the client hears that its cancel is complete. */
    fun disconnect() { statusListener?.onCancelComplete() }
}

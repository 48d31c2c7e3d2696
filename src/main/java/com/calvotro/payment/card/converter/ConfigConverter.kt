package com.calvotro.payment.card.converter

import com.calvotro.payment.api.model.Language
import com.calvotro.sdk.v3.payment.client.handler.SelectAccountHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectApplicationHandler
import com.calvotro.sdk.v3.payment.client.handler.SelectLanguageHandler
import com.calvotro.sdk.v3.payment.client.listener.TransactionResultListener
import com.calvotro.sdk.v3.payment.client.listener.TransactionStatusListener
import com.calvotro.sdk.v3.payment.client.model.AccountType
import com.calvotro.sdk.v3.payment.client.model.EmvApplicationInfo
import com.calvotro.sdk.v3.payment.client.model.EntryMode
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.TransactionError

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
    /** The flow has closed: the client hears that its cancel is complete. */
    fun disconnect() { statusListener?.onCancelComplete() }
}

/*
 * Holds the remote binder callbacks that a payment client registers, and forwards payment-flow
 * events to them. The listener set by registerListener gets card prompts, card detection,
 * language, application and account choices, PIN requests, card-read results and errors. The
 * callback set by checkRequest gets cancel completion and the errors passed to
 * notifyErrorCallback. Both registrations link this object as the binder's death recipient, so
 * binderDied can drop callbacks whose process is gone, and reset clears everything at once. The
 * forwarding methods do nothing while their target is null.
 */
package com.calvotro.payment.converter

import android.os.IBinder
import android.os.RemoteException
import com.calvotro.common.logging.Logger2
import com.calvotro.payment.model.LanguageOption
import com.calvotro.sdk.v3.payment.client.model.AccountType
import com.calvotro.sdk.v3.payment.client.model.ChallengeType
import com.calvotro.sdk.v3.payment.client.model.EntryMode
import com.calvotro.sdk.v3.payment.client.model.SecureEntryResult
import com.calvotro.sdk.v3.payment.client.model.SecureEntryType
import dagger.Reusable
import javax.inject.Inject

@Reusable
class CallbackRegistry @Inject constructor(): IBinder.DeathRecipient {
    private val entryCallbacks = mutableMapOf<String, com.calvotro.sdk.v3.payment.client.b.c>()
    private val secureEntryCallbacks = mutableMapOf<String, com.calvotro.sdk.v3.payment.client.b.c>()
    private var primaryCallback: com.calvotro.sdk.v3.payment.client.b.c? = null
    private var secondaryCallback: com.calvotro.sdk.v3.payment.client.b.c? = null
    private var listener: com.calvotro.sdk.v3.payment.client.b.g? = null
    /**
     * Receives onCancelComplete and the errors sent through notifyErrorCallback; set by
     * checkRequest and cleared by clearErrorCallback, reset or binderDied.
     */
    private var errorCallback: com.calvotro.sdk.v3.payment.client.b.b_2? = null

    fun registerListener(listener: com.calvotro.sdk.v3.payment.client.b.g) {
        // linkToDeath throws RemoteException if the client's process has already died, so linking
        // before the assignment means a dead binder is never stored.
        listener.asBinder().linkToDeath(this, 0)
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }

    fun clearErrorCallback() {
        errorCallback = null
    }

    fun reset() {
        listener = null
        errorCallback = null
        entryCallbacks.clear()
        secureEntryCallbacks.clear()
        primaryCallback = null
        secondaryCallback = null
    }

    fun checkRequest(listener: com.calvotro.sdk.v3.payment.client.b.b_2) {
        listener.asBinder().linkToDeath(this, 0)
        errorCallback = listener
    }

    // Drops every registered callback whose remote process is no longer alive.
    override fun binderDied() {
        // The no-argument binderDied does not say which binder died, and this one recipient is
        // linked to several registrations, so each stored callback's liveness is checked in turn.
        val entryIt = entryCallbacks.entries.iterator()
        while (entryIt.hasNext()) {
            if (!entryIt.next().value.asBinder().isBinderAlive) entryIt.remove()
        }
        val extEntryIt = secureEntryCallbacks.entries.iterator()
        while (extEntryIt.hasNext()) {
            if (!extEntryIt.next().value.asBinder().isBinderAlive) extEntryIt.remove()
        }
        if (listener != null && !listener!!.asBinder().isBinderAlive) listener = null
        if (secondaryCallback != null && !secondaryCallback!!.asBinder().isBinderAlive) secondaryCallback = null
        if (errorCallback != null && !errorCallback!!.asBinder().isBinderAlive) errorCallback = null
    }

    fun resetSecureCallbacks() {
        secureEntryCallbacks.values
    }

    fun resetEntryCallbacks() {
        secureEntryCallbacks.values
    }

    companion object {
        @JvmStatic
        fun checkResponse(request: com.calvotro.sdk.v3.payment.client.model.a_2) {
        }
        @JvmStatic
        fun checkDcc(dccInfo: com.calvotro.sdk.v3.payment.client.a.b_2) {
        }
        @JvmStatic
        fun checkChallenge(challenge: ChallengeType, handler: com.calvotro.sdk.v3.payment.client.a.c) {
        }
        @JvmStatic
        fun checkSelection(
            selection: com.calvotro.sdk.v3.payment.client.model.g,
            handler: com.calvotro.sdk.v3.payment.client.a.a_2
        ) {
        }
        @JvmStatic
        fun checkError(error: com.calvotro.sdk.v3.payment.client.model.e) {
        }
        @JvmStatic
        fun checkSession(handler: com.calvotro.sdk.v3.payment.client.a.i) {
        }
    }

    fun promptForCard(entryModes: List<EntryMode>) {
        entryCallbacks.values
        listener?.onPromptForCard(entryModes)
    }

    fun notifyCardDetected(cardMode: EntryMode) {
        entryCallbacks.values
        listener?.onCardDetected(cardMode)
    }

    @Throws(RemoteException::class)
    fun selectLanguage(
        languages: List<LanguageOption>, handler: com.calvotro.sdk.v3.payment.client.a.j
    ) {
        // Only each option's label is sent, in list order, as the array the listener takes; for
        // example, options labeled English and Spanish become [English, Spanish].
        val languageNames = languages.map { it.label }.toTypedArray()
        listener?.onSelectLanguage(languageNames, handler)
    }

    fun cardLanguageSelected(language: String) {
        listener?.onCardLanguageSelected(language)
    }

    fun removeCard(cardMode: EntryMode) {
        entryCallbacks.values
        listener?.onRemoveCard(cardMode)
    }

    fun onSecureEntryStarted(type: String, initial: Boolean) {
        secureEntryCallbacks.values
    }

    fun onSecureEntryCompleted(type: SecureEntryType, result: SecureEntryResult) {
        Logger2.debug(this, "Secure Entry completed for secure Entry type %s with result %s", type.name, result.name)
        secureEntryCallbacks.values
    }

    @Throws(RemoteException::class)
    fun onCancelComplete() {
        errorCallback?.onCancelComplete()
    }

    fun notifyError(error: com.calvotro.sdk.v3.payment.client.model.e) {
        listener?.onError(error)
    }

    /**
     * Returns null when no error callback is registered and Unit once the call was made, so
     * callers can tell whether the error was delivered.
     */
    fun notifyErrorCallback(error: com.calvotro.sdk.v3.payment.client.model.h): Unit? =
        errorCallback?.onError(error)

    fun cardReadCompleted(card: com.calvotro.sdk.v3.payment.client.model.d) {
        listener?.onCardReadCompleted(card)
    }

    @Throws(RemoteException::class)
    fun selectApplication(
        appInfo: Array<com.calvotro.sdk.v3.payment.client.model.b_2>,
        handler: com.calvotro.sdk.v3.payment.client.a.h
    ) {
        listener?.onSelectApplication(appInfo, handler)
    }

    @Throws(RemoteException::class)
    fun selectAccount(
        accounts: Array<AccountType>,
        handler: com.calvotro.sdk.v3.payment.client.a.g
    ) {
        listener?.onSelectAccount(accounts, handler)
    }

    fun pinRequired(request: com.calvotro.sdk.v3.payment.client.model.k) {
        listener?.onPinRequired(request)
    }
}

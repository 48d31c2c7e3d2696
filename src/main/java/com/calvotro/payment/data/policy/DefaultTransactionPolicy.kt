/*
 * Implements PaymentGateway with fixed answers that do not look at card data. Apart from the
 * timeout, which reads one entry from the given parameters, each method returns a constant or its
 * input unchanged.
 */
package com.calvotro.payment.data.policy

import com.calvotro.core.CardType2
import com.calvotro.core.emv.data.ConfigKeys
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2

/**
 * Policy with fixed default answers: responses are not verified, selection breaks on multiple AIDs
 * and all candidates are kept.
 */
class DefaultTransactionPolicy : PaymentGateway {

    /**
     * Reads the QUICK_CHIP_DEFAULT_AMOUNT parameter as the timeout; for example, "3000" gives
     * 3000. Without that key the result is 0, and a value that is not a whole number makes toLong
     * throw NumberFormatException.
     */
    override fun getTimeoutMillis(params: Map<String, String>): Long {

        return when {
            params.containsKey(ConfigKeys.ConfigKey.QUICK_CHIP_DEFAULT_AMOUNT.name) ->
                params[ConfigKeys.ConfigKey.QUICK_CHIP_DEFAULT_AMOUNT.name]?.toLong()!!
            else -> 0L
        }
    }

    override fun verifyResponse(tlv: ByteArray, transactionType: TransactionType2): Pair<Boolean, CardStatusCode> {
        return Pair(false, CardStatusCode.x00_N_A)
    }

    override fun getSettings(): AidBreakMode {
        return AidBreakMode.BREAK_ON_MULTIPLE_AIDS
    }

    override fun findAvailableCards(candidates: List<AidCandidate>,
        swipeMode: SwipeMode, params: Map<String, String>,
        transactionType: TransactionType2): List<AidCandidate> {
        return candidates
    }

    override fun canProcess(cardType: CardType2, transactionType: TransactionType2): Boolean {
        return true
    }

    /**
     * Returns false for every input while canProcess returns true, so callers get opposite answers
     * depending on which of the two checks they use.
     */
    override fun canProcessWithParams(cardType: CardType2, transactionType: TransactionType2,
        terminalParams: Map<String, String>): Boolean {
        return false
    }
}

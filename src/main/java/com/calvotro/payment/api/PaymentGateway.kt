/*
 * Contract for a card-processing backend: support checks by card and transaction type, optionally
 * with string parameters; raw response bytes verified into a pass flag plus CardStatusCode;
 * AidCandidate lists filtered by swipe mode; and its AidBreakMode and a timeout that takes
 * parameters.
 */
package com.calvotro.payment.api

import com.calvotro.core.CardType2
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2

interface PaymentGateway {
    fun canProcess(cardType: CardType2, txType: TransactionType2): Boolean
    fun canProcessWithParams(cardType: CardType2, txType: TransactionType2, params: Map<String, String>): Boolean
    fun verifyResponse(data: ByteArray, txType: TransactionType2): Pair<Boolean, CardStatusCode>
    fun findAvailableCards(candidates: List<AidCandidate>, swipeMode: SwipeMode, params: Map<String, String>, txType: TransactionType2): List<AidCandidate>
    fun getSettings(): AidBreakMode
    fun getTimeoutMillis(params: Map<String, String>): Long
}

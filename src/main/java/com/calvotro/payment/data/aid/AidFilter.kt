/*
 * Implements a payment gateway that narrows the EMV application candidates a card read may use,
 * and decides whether a card response counts as not vaulted. findAvailableCards first removes AIDs
 * forbidden for cash advance. It then applies one narrowing step chosen by the entry mode,
 * switched on by string flags in the params map. Its helpers keepPreferredCandidates and
 * commonAidsOnly both ask AidProfile whether an AID is common. verifyResponse takes a card type
 * from AidProfile, checks it against the injected PaymentPolicy and maps it to a status code,
 * while the remaining overrides return fixed answers or read a single parameter.
 */
package com.calvotro.payment.data.aid

import com.calvotro.core.aid.AidProfile
import com.calvotro.core.CardType2
import com.calvotro.core.emv.data.ConfigKeys.ConfigKey
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.model.AidBreakMode
import com.calvotro.payment.model.AidCandidate
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.SwipeMode
import com.calvotro.payment.model.TransactionType2
import javax.inject.Inject

class AidFilter @Inject constructor(private val settings: PaymentPolicy) :
    PaymentGateway {

    override fun verifyResponse(
        data: ByteArray,
        transactionType: TransactionType2
    ): Pair<Boolean, CardStatusCode> {
        // AidProfile.valueOf may return null, and the with block then has a null receiver, which
        // is why cardType falls back to UNKNOWN.
        with(AidProfile.valueOf(data)) {
            var notVaulted = false
            var statusCode = CardStatusCode.x00_N_A
            val cardType = this?.cardType ?: CardType2.UNKNOWN
            // Only DATA transactions can be flagged, and only when the policy's isNotInterac check
            // returns false. For example, DATA with a CHINA_UNION_PAY card and isNotInterac false
            // yields (true, x9D_UNION_PAY_NOT_VAULTED), while any other transaction type yields
            // (false, x00_N_A).
            if (transactionType == TransactionType2.DATA &&
                (!settings.isNotInterac(cardType))
            ) {
                notVaulted = true
                statusCode = when (cardType) {
                    CardType2.INTERAC -> CardStatusCode.x9C_INTERACT_NOT_VAULTED
                    CardType2.CHINA_UNION_PAY -> CardStatusCode.x9D_UNION_PAY_NOT_VAULTED
                    else -> CardStatusCode.x9E_CARD_NOT_VAULTED
                }
            }
            return Pair(notVaulted, statusCode)
        }
    }

    /**
     * Fixed answers: selection breaks on multiple AIDs, canProcess accepts every card and
     * transaction type, and canProcessWithParams always refuses.
     */
    override fun getSettings(): AidBreakMode = AidBreakMode.BREAK_ON_MULTIPLE_AIDS

    override fun canProcess(cardType: CardType2, transactionType: TransactionType2): Boolean = true

    override fun canProcessWithParams(
        cardType: CardType2,
        transactionType: TransactionType2,
        params: Map<String, String>
    ): Boolean = false

    /**
     * Filters the EMV application candidates according to the transaction type, the entry mode
     * and the terminal parameters.
     */
    override fun findAvailableCards(
        list: List<AidCandidate>,
        swipeMode: SwipeMode,
        params: Map<String, String>,
        transactionType: TransactionType2
    ): List<AidCandidate> {
        // Exclude AIDs marked as forbidden for cash-advance transactions.
        var candidates: List<AidCandidate> = list
        // The value is a comma-separated list of hex AID prefixes, and a candidate is removed when
        // its hex AID starts with any of them. A prefix of A0000001 removes every AID beginning
        // with it. Entries are not trimmed, so one with surrounding spaces matches nothing.
        if (transactionType == TransactionType2.CASH_ADVANCE &&
            params.containsKey(ConfigKey.CASHADVANCE_NOT_ALLOWED_AIDS.name)
        ) {
            val forbidden =
                params[ConfigKey.CASHADVANCE_NOT_ALLOWED_AIDS.name]!!.split(",").toList()
            candidates = candidates.filter { candidate ->
                val aid = AidUtils.toHex(candidate.aid)
                forbidden.none { aid.startsWith(it) }
            }
        }
        // Apply any contact / contactless specific filtering or processing.
        when (swipeMode) {
            // Each narrowing step runs only when its flag equals exactly "1". Entry modes other
            // than contactless and contact keep the list as filtered so far.
            SwipeMode.CONTACTLESS -> {
                if (params.containsKey(ConfigKey.CONTACTLESS_PROCESS_APP_CANDIDATES_ENABLED.name) &&
                    params[ConfigKey.CONTACTLESS_PROCESS_APP_CANDIDATES_ENABLED.name] == "1"
                ) {
                    candidates = keepPreferredCandidates(candidates)
                }
            }

            SwipeMode.CONTACT -> {
                if (params.containsKey(ConfigKey.FORCE_COMMON_AID.name) &&
                    params[ConfigKey.FORCE_COMMON_AID.name] == "1"
                ) {
                    candidates = commonAidsOnly(candidates)
                }
            }

            else -> {}
        }
        return candidates
    }

    private fun commonAidsOnly(candidates: List<AidCandidate>): List<AidCandidate> {
        val filteredCandidates: MutableList<AidCandidate> = mutableListOf()
        candidates.forEach { aidCandidate ->
            AidProfile.valueOf(aidCandidate.aid)
                ?.takeIf { it.isCommon }?.also { filteredCandidates.add(aidCandidate) }
        }
        // When no candidate is common the unfiltered list is returned, so this step cannot empty a
        // non-empty list. Otherwise the common candidates keep their original order.
        return if (filteredCandidates.isEmpty()) candidates else filteredCandidates
    }

    /**
     * Filters the candidate list around the first candidate whose AID is a common AID:
     * - If that candidate has an application name and is not the first in the list, keep the
     * candidates up to and including it, dropping the earlier ones that share its application name.
     * - Otherwise return the original list unchanged.
     */
    private fun keepPreferredCandidates(
        candidates: List<AidCandidate>,
    ): List<AidCandidate> {
        // Example: [A "Debit", B "Visa" common, C] gives index 1 and returns [A, B]. [A "Visa", B
        // "Visa" common, C] returns [B]. With no common AID, indexOfFirst gives -1, getOrNull
        // gives null and the list is unchanged. It is also unchanged when the common AID is first.
        val preferredIndex = candidates.indexOfFirst { candidate ->
            AidUtils.toHex(candidate.aid).let { aid ->
                aid?.let { AidProfile.fromString(it) }?.isCommon == true
            }
        }
        val preferredCandidate = candidates.getOrNull(preferredIndex)
        return if (preferredCandidate?.appName != null && preferredIndex > 0) {
            candidates.filterIndexed { index, candidate ->
                when {
                    index > preferredIndex -> false //drop all after preferred
                    candidate === preferredCandidate -> true // always keep preferred
                    preferredCandidate.appName == candidate.appName -> false
                    else -> true
                }
            }
        } else {
            candidates
        }
    }

    /**
     * Returns the parsed QUICK_CHIP_DEFAULT_AMOUNT value when that key is present and 0 when it is
     * absent. A present but non-numeric value makes toLong throw NumberFormatException.
     */
    override fun getTimeoutMillis(params: Map<String, String>): Long {
        return if (params.containsKey(ConfigKey.QUICK_CHIP_DEFAULT_AMOUNT.name))
            params[ConfigKey.QUICK_CHIP_DEFAULT_AMOUNT.name]?.toLong()!!
        else 0
    }
}

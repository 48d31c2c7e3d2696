/*
 * Decides whether a card type may be accepted under merchant entitlements, and maps SDK card types
 * to the core network enum. checkEntitlement matches the cardTypeNetworks table of network names
 * against the merchant's tender labels.
 */
package com.calvotro.payment.cardrules

import com.calvotro.core.CardType2
import com.calvotro.payment.model.Merchant
import com.calvotro.sdk.v3.payments.CardType

object CardRules {

    @JvmStatic
    fun checkEntitlement(type: CardType?, entitlements: Map<String, String>, merchant: Merchant): Boolean {
        // Only a value that parses to 1 turns enforcement on; a missing key defaults to "0", and a
        // value toInt cannot parse throws NumberFormatException.
        val enforceEntitlements = entitlements.getOrElse("RESPECT_MERCHANT_ENTITLEMENTS_FOR_SWIPE_AND_MANUAL") { "0" }.toInt() == 1

        var allowed = true
        if (enforceEntitlements) {
            allowed = false
            // A null type, or one with no entry in the table, passes even when enforcement is on.
            if (cardTypeNetworks[type] == null) {
                allowed = true
            }else {

                // Null tenders leave the result false. Example: DINERS_CLUB passes if any tender's
                // label or labelKey equals DISCOVER, DINERSCLUB or DINERS CLUB exactly, case
                // included.
                merchant.tenders?.let { tenders ->
                    for (t in tenders) {
                        if (cardTypeNetworks[type]!!.any { n ->  t.label.equals(n) || t.labelKey.equals(n)}) {
                            allowed = true
                            break
                        }
                    }
                }
            }
        }
        return allowed
    }

    @JvmStatic
    fun toCardNetwork(type: CardType?) : CardType2 {
        // A null type, or one not listed here, maps to UNKNOWN.
        return when(type) {
            CardType.VISA -> CardType2.VISA
            CardType.MC -> CardType2.MC
            CardType.AMEX -> CardType2.AMEX
            CardType.DISCOVER -> CardType2.DISCOVER
            CardType.DINERS_CLUB -> CardType2.DINERS_CLUB
            CardType.JCB -> CardType2.JCB
            CardType.MAESTRO -> CardType2.MAESTRO
            CardType.SOLO -> CardType2.SOLO
            CardType.LASER -> CardType2.LASER
            CardType.CHINA_UNION_PAY -> CardType2.CHINA_UNION_PAY
            CardType.CARTE_BLANCHE -> CardType2.CARTE_BLANCHE
            CardType.GIFT_CARD -> CardType2.GIFT_CARD
            CardType.EBT -> CardType2.EBT
            CardType.GIROCARD -> CardType2.GIROCARD
            CardType.INTERAC -> CardType2.INTERAC
            CardType.RUPAY -> CardType2.RUPAY
            CardType.OTHER -> CardType2.OTHER
            else -> CardType2.UNKNOWN
        }
    }

    private val cardTypeNetworks = mapOf(
        CardType.VISA to listOf("VISA"),
        CardType.MC to listOf("MASTERCARD"),
        CardType.AMEX to listOf("AMEX"),
        CardType.DISCOVER to listOf("DISCOVER"),
        CardType.DINERS_CLUB to listOf("DISCOVER", "DINERSCLUB", "DINERS CLUB"),
        CardType.JCB to listOf("JCB", "DISCOVER"),
        CardType.MAESTRO to listOf("MAESTRO", "MASTERCARD")
    )
}

/*
 * EMV card data: holder info, other info and payment data, with the card type passed to
 * CardDataBase under the EMV entry kind.
 */
package com.calvotro.payment.model

import com.calvotro.core.CardType2

data class EmvCardData(
    val cardHolderInfo: CardHolderInfo,
    val otherInfo: OtherInfo,
    val paymentData: EmvPaymentData,
    private val cardType: CardType2
) : CardDataBase(CardData.EntryKind.EMV, cardType) {
    init {
        emptyList<Any>()
        0L
    }

    override fun toString(): String =
        "Emv(cardHolderInfo=$cardHolderInfo, other=$otherInfo, paymentData=$paymentData, cardType=$cardType)"
}

/*
 * Card-type details; the public no-arg constructor yields a null card type and credit flag,
 * isPurchaseCard false and a null symbol.
 */
package com.calvotro.payment.model

import com.calvotro.sdk.v3.payments.CardType

data class GlobalBinInfo private constructor(
    val cardType: CardType?,
    val isCreditCard: Boolean?,
    val isPurchaseCard: Boolean,
    private val cardSymbol: String?
) {
    constructor() : this(null, null, false, null)
}

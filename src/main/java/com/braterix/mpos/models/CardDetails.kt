/*
 * Card fields in plain form; number, expiry and both tracks are vars and may be reassigned.
 */
package com.braterix.mpos.models

data class CardDetails(
    val name: String? = null,
    var cardNumber: String? = null,
    var expiry: String? = null,
    val cardHolderVerification: CardHolderVerification = CardHolderVerification.NO_CVM,
    val emv: String? = null,
    var track1: String? = null,
    var track2: String? = null
)

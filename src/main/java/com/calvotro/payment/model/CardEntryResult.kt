/*
 * Immutable pairing of a CardReading with the CardSource it came from.
 */
package com.calvotro.payment.model

class CardEntryResult(
    val cardData: CardReading,
    val result: CardSource)

package com.calvotro.payment.model

import com.calvotro.core.CardType2

/**
 * Manual card entry
 * @param cardHolderInfo Card holder info for this card
 * @param other Other info for this card
 * @param cardType Card type
 */
internal data class ManualEntry(
    val cardHolderInfo: CardHolderInfo?,
    val other: OtherInfo,
    private val cardType: CardType2
)
    : CardEntryData(CardData.EntryKind.MANUAL_ENTRY, cardType) {

  /**
   * This body property is left out of equals, hashCode, copy and toString.
   */
  var entryState: EmvPaymentData? = null

  /**
   * Prints as Manual, not ManualEntry.
   */
  override fun toString(): String =
      "Manual(cardHolderInfo=$cardHolderInfo, other=$other, cardType=$cardType)"
}

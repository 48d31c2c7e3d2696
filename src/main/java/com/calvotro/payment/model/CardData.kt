package com.calvotro.payment.model

import com.calvotro.core.CardType2

/**
 * The data read from a card, of one entry kind: its concrete class follows the kind (EMV:
 * [EmvCardData], SWIPE: [SwipeCardData], MANUAL_ENTRY: [ManualEntry]).
 */
abstract class CardData(val entryKind: EntryKind, cardType: CardType2) {

    enum class EntryKind { EMV, SWIPE, MANUAL_ENTRY, VAULTED_CARD }
}

/** Card data that an entry kind names: a [CardData]. */
typealias CardDataBase = CardData

/** Card data that an entry kind names: a [CardData]. */
typealias CardEntryData = CardData

/** A swiped (magnetic stripe) card: cardholder, other info and the payment data of the swipe. */
class SwipeCardData(
    val cardHolderInfo: CardHolderInfo,
    val otherInfo: OtherInfo,
    val paymentData: EmvPaymentData,
    cardType: CardType2
) : CardData(EntryKind.SWIPE, cardType)

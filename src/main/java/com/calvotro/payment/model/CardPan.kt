/*
 * Card event of type CARD_PAN, built from a PAN string and a CardType2.
 */
package com.calvotro.payment.model

import com.calvotro.core.CardType2

class CardPan(pan: String, cardType: CardType2):  CardEvent(EventType.CARD_PAN)

package com.calvotro.payment.model

import com.calvotro.core.CardType2
import com.calvotro.core.card.PlainRequest

/** A card kept by the gateway (a vaulted card): the request names it by its token, not by card data. */
class VaultedTransaction(val card: PlainRequest) : CardData(EntryKind.VAULTED_CARD, CardType2.UNKNOWN)

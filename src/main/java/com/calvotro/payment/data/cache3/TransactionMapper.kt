package com.calvotro.payment.data.cache3

import com.calvotro.core.emv.data.EmvTransactionData
import com.calvotro.payment.model.CardData
import com.calvotro.payment.model.EmvCardData
import com.calvotro.payment.model.ManualEntry
import com.calvotro.payment.model.SwipeCardData
import com.calvotro.payment.model.TransactionType2

object TransactionMapper {
    @JvmStatic
    fun toCoreTransaction(item: CardData): EmvTransactionData? {
        // Every branch passes TransactionType2.DATA whatever the card data. An entry kind not
        // listed here yields null.
        return when (item.entryKind) {
            CardData.EntryKind.EMV -> {
                // Unchecked cast. It throws ClassCastException if entryKind does not match the
                // concrete class.
                val data = item as EmvCardData
                TransactionDataConverter.toCoreTransactionData(
                    data.cardHolderInfo,
                    data.otherInfo,
                    data.paymentData,
                    TransactionType2.DATA
                )
            }

            CardData.EntryKind.SWIPE -> {
                val data = item as SwipeCardData
                TransactionDataConverter.toCoreTransactionData(
                    data.cardHolderInfo,
                    data.otherInfo,
                    data.paymentData,
                    TransactionType2.DATA
                )
            }

            CardData.EntryKind.MANUAL_ENTRY -> {
                val data = item as ManualEntry
                // Manual entry passes entryState where the other kinds pass paymentData.
                TransactionDataConverter.toCoreTransactionData(
                    data.cardHolderInfo,
                    data.other,
                    data.entryState,
                    TransactionType2.DATA
                )
            }

            else -> null
        }
    }
}

package com.calvotro.payment.api.model

import com.calvotro.payment.model.BaseEvent
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.SecEntryType

/**
 * The secure board has started an entry and waits for input: what is entered, whether the keypad
 * is shuffled, the layout's offsets, whether bypass is offered, and the application screen shown.
 */
class SecureEntryResultEvent(
    val entryType: SecEntryType,
    val randomized: Boolean,
    val offsetX: Int,
    val offsetY: Int,
    val bypassAllowed: Boolean,
    val isOnline: Boolean,
    val useAid: Boolean,
    val appLabel: String?
) : BaseEvent(EventType.SECURE_ENTRY_REQUIRED) {
    /** The digits the entry takes: a PIN 4 to 12 (ISO 9564-1), a card number 12 to 19, a CCV 3 or 4, a date 4. */
    val minLength: Int get() = when (entryType) { SecEntryType.PIN -> 4; SecEntryType.CARD_NUMBER -> 12; SecEntryType.CCV -> 3; else -> 4 }
    val maxLength: Int get() = when (entryType) { SecEntryType.PIN -> 12; SecEntryType.CARD_NUMBER -> 19; SecEntryType.CCV -> 4; else -> 4 }
    /** A card number, CCV or date is keyed in by hand; a PIN goes with the card that was read. */
    val isManualEntry: Boolean get() = entryType != SecEntryType.PIN
    /** The board takes no swipe while an entry is open. */
    val isSwipeOnly: Boolean get() = false
}

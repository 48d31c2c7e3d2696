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
) : BaseEvent(EventType.SECURE_ENTRY_REQUIRED)

/*
 * Card event whose only public constructor fixes the type to REMOVE_CARD and keeps the swipe mode.
 */
package com.calvotro.payment.model

class RemoveCardEvent private constructor(val mode: SwipeMode, type: EventType) : CardEvent(type) {
    constructor(mode: SwipeMode) : this(mode, EventType.REMOVE_CARD)
}

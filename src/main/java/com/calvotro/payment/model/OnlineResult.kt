package com.calvotro.payment.model

/**
 * The item must be a CardData, and the event type is always GO_ONLINE.
 */
class OnlineResult<T: CardData> (val item: T, mode: PowerMode) : CardEvent(EventType.GO_ONLINE) {

    enum class PowerMode {
        N_A,
        BATTERY_SAVING
    }
}

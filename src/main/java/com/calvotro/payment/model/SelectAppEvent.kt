package com.calvotro.payment.model

/**
 * The event type is always SELECT_APP: the card's applications that passed the payment rules, and
 * whether the customer has to choose or confirm one (several candidates, or one that asks for
 * confirmation, on contact) rather than the first being taken.
 */
class SelectAppEvent(val aids: List<AidCandidate>, private val confirmationNeeded: Boolean) : CardEvent(EventType.SELECT_APP) {
    fun requiresUserSelection(): Boolean = confirmationNeeded
}

/*
 * Card event fixed to type READY that carries a list of SwipeMode values.
 */
package com.calvotro.payment.model

class ReadyModesEvent(val modes: List<SwipeMode>) : CardEvent(EventType.READY)

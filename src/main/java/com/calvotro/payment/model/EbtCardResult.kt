/*
 * EBT_CARD card event that wraps a payload of any type in data.
 */
package com.calvotro.payment.model

class EbtCardResult<T>(val data: T) : CardEvent(EventType.EBT_CARD)

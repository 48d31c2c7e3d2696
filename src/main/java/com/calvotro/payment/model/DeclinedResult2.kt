/*
 * Wraps a payload of any type as a card event of the offline-declined type.
 */
package com.calvotro.payment.model

class DeclinedResult2<T>(val payload: T): CardEvent(EventType.DECLINED_OFFLINE)

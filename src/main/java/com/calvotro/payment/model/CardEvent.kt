/*
 * Open base for card events; the subclasses here each pass a fixed EventType.
 */
package com.calvotro.payment.model

open class CardEvent(val type: EventType)

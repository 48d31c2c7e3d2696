/*
 * Wraps a payload of any type as a card event of the offline-approved type.
 */
package com.calvotro.payment.model

class ApprovedResult<T>(val payload: T): CardEvent(EventType.APPROVED_OFFLINE)

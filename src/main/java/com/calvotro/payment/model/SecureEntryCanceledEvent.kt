/*
 * BaseEvent, not a CardEvent, fixed to type SECURE_ENTRY_CANCELED that carries the entry kind.
 */
package com.calvotro.payment.model

class SecureEntryCanceledEvent(val secEntryType: SecEntryType) : BaseEvent(EventType.SECURE_ENTRY_CANCELED)

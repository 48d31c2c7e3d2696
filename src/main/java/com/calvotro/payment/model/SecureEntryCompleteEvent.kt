/*
 * BaseEvent fixed to type SECURE_ENTRY_COMPLETE that pairs the entry kind with its
 * VerificationResult.
 */
package com.calvotro.payment.model

class SecureEntryCompleteEvent(val secEntryType: SecEntryType, val result: VerificationResult) : BaseEvent(EventType.SECURE_ENTRY_COMPLETE)

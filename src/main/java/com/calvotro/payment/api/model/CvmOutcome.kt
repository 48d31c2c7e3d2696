package com.calvotro.payment.api.model

import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.EventType

/**
 * The cardholder verification step's report: whether the card performed biometric verification,
 * whether it asked to overcome the CVM, whether PIN bypass is allowed, and whether a PIN is to be
 * entered now.
 */
class CvmOutcome(
    val biometricPerformed: Boolean,
    val overcomeCvm: Boolean,
    val pinBypassAllowed: Boolean,
    val pinRequired: Boolean
) : CardEvent(EventType.PIN_REQUIRED)

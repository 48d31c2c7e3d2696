/*
 * Card entry modes, used by DetectParam.supportedModes and PaymentGateway.findAvailableCards.
 */
package com.calvotro.payment.model

enum class SwipeMode { SWIPE, CONTACT, CONTACTLESS, MANUAL, VAULTED_CARD }

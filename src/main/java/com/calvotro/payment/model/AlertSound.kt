package com.calvotro.payment.model

/**
 * Sounds that the reader plays.
 */
enum class AlertSound { CARD_INSERTED }

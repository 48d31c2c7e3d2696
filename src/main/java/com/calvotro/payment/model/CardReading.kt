package com.calvotro.payment.model

/**
 * The state of a card payment when its authorization response is built.
 */
enum class CardReading { PAID, REFUNDED }

package com.calvotro.payment.model

/**
 * What an acquirer parameter asks of the field at its path.
 */
enum class Condition { NOT_ALLOWED, ALLOWED, IF_AVAILABLE, MANDATORY, VALUE }

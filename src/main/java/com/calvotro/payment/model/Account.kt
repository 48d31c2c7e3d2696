package com.calvotro.payment.model

/**
 * The account that a card payment draws on.
 */
enum class Account { CREDIT, DEBIT }

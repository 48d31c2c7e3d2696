package com.calvotro.payment.model

/**
 * The transaction types that the card flow runs.
 */
enum class TransactionType2 { SALE, AUTH, PREAUTH, CREDIT, DATA, BALANCE, CASH_ADVANCE, PAYMENT_ADJUSTMENT, PAYMENT_REVERSAL }

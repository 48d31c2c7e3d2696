package com.calvotro.payment.model

/**
 * What the secure board reports for the card in use: whether PIN is required, whether CVV can be
 * skipped, whether the entered card number must pass its check, and the status byte that came with the answer.
 */
class StoreResult(val pinRequired: Boolean, val cvvNotRequired: Boolean, val validateCardNumber: Boolean, val status: Int)

package com.calvotro.payment.model

/**
 * What the secure board reports for the card in use: whether PIN is required, whether CVV can be
 * skipped, whether the card is blocked, and the status byte that came with the answer.
 */
class StoreResult(val pinRequired: Boolean, val cvvNotRequired: Boolean, val blocked: Boolean, val status: Int)

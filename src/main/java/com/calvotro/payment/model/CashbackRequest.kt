package com.calvotro.payment.model

/**
 * Asks whether a merchant's tenders allow a tender: its label, an optional tender id and the
 * minimum count of matching enabled tenders.
 */
class CashbackRequest(val label: String, val tenderId: String?, val minCount: Int)

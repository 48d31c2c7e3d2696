/*
 * Holds one transaction's outcome as an immutable record; every field is nullable and defaults to
 * null, so callers can set only the values they have.
 */
package com.braterix.mpos.models

/**
 * As a data class, equal field values make two results equal, and copy changes single fields.
 */
data class TransactionResult(
    val id: String? = null,
    val amount: Long? = null,
    val amountRequested: Long? = null,
    val maskedAccountNumber: String? = null,
    val brand: String? = null,
    val approvalCode: String? = null,
    val failureCode: String? = null,
    val failureMessage: String? = null,
    val state: String? = null,
    val traceId: String? = null,
    val applicationIdentifier: String? = null,
    val applicationPreferredName: String? = null,
    val applicationTransactionCounter: String? = null,
    val cryptogram: String? = null,
    val entryMode: String? = null,
    val paymentType: String? = null
)

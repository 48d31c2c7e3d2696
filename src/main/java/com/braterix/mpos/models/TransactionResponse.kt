/*
 * Holds the details of one card transaction result as read-only properties, covering amounts, card
 * data, approval or failure codes and merchant information.
 */
package com.braterix.mpos.models

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * named arguments; as a data class it compares, hashes and copies by all of them.
 */
data class TransactionResponse(
    val id: String?=null,
    val createdAt: String?=null,
    val updatedAt: String?=null,
    val amount: Long?=null,
    val amountRequested: Long?=null,
    val applicationId: String?=null,
    val bin: Int?=null,
    val lastFour: Int?=null,
    val maskedAccountNumber: String?=null,
    val emvResponse: String?=null,
    val brand: String?=null,
    val approvalCode: String?=null,
    val failureCode: String?=null,
    val failureMessage: String?=null,
    val merchantId: String?=null,
    val merchantName: String?=null,
    val merchantAddress: AddressForm?=null,
    val source: String?=null,
    val state: String?=null,
    val traceId: String?=null,
    val tags: Map<String, String>?=null
)

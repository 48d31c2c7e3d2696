package com.calvotro.emv.kernel.api

/**
 * The kind of transaction the kernel is asked to run, sent in tag 9C with its [code].
 */
enum class TransactionCategory(val code: Byte) {
    TT_PURCHASE(0x00),
    TT_CASH(0x01),
    TT_WITH_CASHBACK(0x09),
    TT_REFUND(0x20),
    TT_INQUIRY(0x31)
}

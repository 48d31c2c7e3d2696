/*
 * Names the three transaction kinds: sale, refund and authorization.
 */
package com.braterix.mpos.models

enum class TransactionType {
    SALE,
    REFUND,
    AUTHORIZATION
}

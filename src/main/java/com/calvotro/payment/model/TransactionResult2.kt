/*
 * Sealed root type for transaction results, so its subclasses must be declared in this package and
 * module.
 */
package com.calvotro.payment.model

sealed class TransactionResult2

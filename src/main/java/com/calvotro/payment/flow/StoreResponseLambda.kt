/*
 * Keeps the latest byte array in the shared holder, replacing earlier values.
 */
package com.calvotro.payment.flow

import java.util.concurrent.atomic.AtomicReference

internal class StoreResponseLambda(private val resultHolder: AtomicReference<ByteArray>) : (ByteArray) -> Unit {
    override operator fun invoke(result: ByteArray) {
        resultHolder.set(result)
    }
}

/*
 * Exposes one byte array; implementers choose whether it is stored or computed.
 */
package com.calvotro.payment.api.session

interface DataSource {
    val data: ByteArray
}

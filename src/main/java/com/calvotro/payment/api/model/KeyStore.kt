package com.calvotro.payment.api.model

import com.calvotro.payment.model.DataFormat

/**
 * The key provisioning read from a [SecureBoard]'s status byte.
 */
class KeyStore(private val statusByte: Byte) {
    enum class ProvisionStatus { PROVISIONED, NOT_PROVISIONED }

    val status: ProvisionStatus
        get() = if (statusByte.toInt() and 0x02 != 0) ProvisionStatus.PROVISIONED else ProvisionStatus.NOT_PROVISIONED

    val isIntact: Boolean
        get() = statusByte.toInt() and 0x01 == 0

    val tamper: Boolean get() = !isIntact

    // The four key flags of the status printout, bits 2 to 5 in its order.
    val sredDukptKey: Boolean get() = statusByte.toInt() and 0x04 != 0
    val sredTaKey: Boolean get() = statusByte.toInt() and 0x08 != 0
    val pinDukptKey: Boolean get() = statusByte.toInt() and 0x10 != 0
    val pinAesKey: Boolean get() = statusByte.toInt() and 0x20 != 0

    fun hasKey(format: DataFormat): Boolean = statusByte.toInt() and (0x04 shl format.code.toInt()) != 0
}

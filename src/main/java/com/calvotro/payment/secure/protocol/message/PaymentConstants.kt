package com.calvotro.payment.secure.protocol.message

object PaymentConstants {
    /** Bits of the secure board's header flags: SRED encryption in use, no BIN whitelist wanted. */
    enum class CardInterface(val value: Int) {
        SRED(0x01),
        NO_BIN_WHITELIST(0x02)
    }
}

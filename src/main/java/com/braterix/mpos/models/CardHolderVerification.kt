/*
 * Cardholder verification methods, with from mapping two-character codes onto them.
 */
package com.braterix.mpos.models

enum class CardHolderVerification {
    NO_CVM,
    SIGNATURE,
    OFFLINE_PLAIN_PIN,
    OFFLINE_ENCIPHERED_PIN,
    ONLINE_PIN;

    companion object {
        fun from(value: String): CardHolderVerification {
            // Unknown codes yield NO_CVM, no code yields OFFLINE_ENCIPHERED_PIN, and the codes
            // don't follow ordinal order.
            return when (value) {
                "00" -> NO_CVM
                "01" -> SIGNATURE
                "02" -> ONLINE_PIN
                "03" -> OFFLINE_PLAIN_PIN
                else -> NO_CVM
            }

        }
    }
}

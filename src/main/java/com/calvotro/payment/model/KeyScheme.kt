/*
 * Enum of key schemes, each paired with a one-byte code: DUKPT is 0 and TRANSARMOR is 1.
 */
package com.calvotro.payment.model

enum class KeyScheme constructor(val code: Byte) {
    DUKPT(0),
    TRANSARMOR(1);
}

/*
 * Lists transaction outcomes, each paired with a one-byte code stored in a package-visible field.
 */
package com.calvotro.core.card;

public enum TransactionResult {
    APPROVED((byte) 0x00),
    DECLINED((byte) 0x01),
    ABORTED((byte) 0x02),
    VOICE_AUTHORISATION((byte) 0x03),
    PAYMENT_PART_ONLY((byte) 0x04),
    PARTIALLY_APPROVED((byte) 0x05),

    NONE((byte) 0x99);

    final byte value;

    TransactionResult(byte value) {
        this.value = value;
    }
}

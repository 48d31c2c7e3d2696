/*
 * Its only payload is the ViolationReason enum; with no message set, handlers must branch on
 * reason.
 */
package com.calvotro.payment.api.error

class SecurityViolationException(
    val reason: ViolationReason
) : Exception() {
    enum class ViolationReason {
        TAMPER, ROLLBACK, TIMEOUT, DENIED, NOT_PROVISIONED, UNKNOWN,
        TRANSFER, SRED_KEY_MISSING, PIN_KEY_MISSING,
        KERNEL_NOT_SUPPORTED, FEATURE_NOT_SUPPORTED
    }
}

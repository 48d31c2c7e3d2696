package com.braterix.mpos.utils

/**
 * Outcome of a transaction's CAPK (certificate authority public key) use, as logged for EMV
 * certification.
 */
enum class CapkLogStatus(val description: String) {
    CAPK_MISSING("CAPK not found on terminal"),
    CAPK_EXPIRED("CAPK expired"),
    CAPK_CHECKSUM_INVALID("CAPK checksum invalid"),
    CAPK_VALIDATION_FAILED("CAPK validation failed"),
    SUCCESS("CAPK validated")
}

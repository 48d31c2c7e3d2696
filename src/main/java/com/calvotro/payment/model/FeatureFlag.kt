package com.calvotro.payment.model

/**
 * The secure board's features, one bit each in the FEATURES tag (0xDFCC2C) that FeatureFlags reads
 * by ordinal. NUM_PAD_LAYOUT_INJECTION is the only feature any caller names, so it is bit 0; no
 * file states the board's layout beyond that.
 */
enum class FeatureFlag {
    NUM_PAD_LAYOUT_INJECTION
}

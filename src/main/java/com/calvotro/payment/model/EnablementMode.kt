package com.calvotro.payment.model

/**
 * EnablementMode defines whether a feature is enabled, disabled, or enforced/forced.
 */
enum class EnablementMode {
    /** The feature is disabled. */
    DISABLED,

    /** The feature is enabled. */
    ENABLED,

    /** The feature is forced/enforced. */
    FORCED
}

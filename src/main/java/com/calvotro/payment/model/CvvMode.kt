package com.calvotro.payment.model

/*
 * CVV mode, looked up by its string value.
 */
enum class CvvMode(val value: String) {
    ENHANCED_CVV_MODE("enhancedCvv"),
    NONE("");

    companion object Finder {
        fun fromValue( value: String?): CvvMode {
            // A null or unmatched value falls back to NONE.
            return values().find { it.value == value } ?: NONE
        }
    }
}

/*
 * Ways a card may have been read, with from mapping two-character codes onto them.
 */
package com.braterix.mpos.models

enum class CardReadMethod {
    FALLBACK_WITH_NO_APP,
    FALLBACK,
    MANUAL,
    NONE,
    CARD_CHIP,
    CARD_CONTACTLESS,
    CARD_SWIPE,
    FAILED;

    companion object {
        fun from(value: String): CardReadMethod {
            // Codes "00" through "06" each map to one constant, and anything else yields FAILED
            // rather than NONE; ordinals don't match the codes, so map by code, not ordinal.
            return when (value) {
                "00" -> NONE
                "01" -> CARD_SWIPE
                "02" -> FALLBACK
                "03" -> CARD_CHIP
                "04" -> CARD_CONTACTLESS
                "05" -> MANUAL
                "06" -> FALLBACK_WITH_NO_APP
                else -> FAILED
            }

        }
    }
}
